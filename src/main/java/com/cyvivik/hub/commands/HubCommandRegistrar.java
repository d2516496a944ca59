package com.cyvivik.hub.commands;

import com.cyvivik.hub.RunestoneHub;
import com.cyvivik.hub.support.HubConstants;
import com.cyvivik.hub.support.LoginHubSupport;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;

/**
 * Registers the /hub command (alias /loginhub) that plugin.yml declares.
 */
public final class HubCommandRegistrar {

    private static final String NO_PERMISSION = "<red>You do not have permission to use this command.</red>";

    private final RunestoneHub plugin;

    public HubCommandRegistrar(RunestoneHub plugin) {
        this.plugin = plugin;
    }

    public void register() {
        PluginCommand command = plugin.getCommand("hub");
        if (command == null) {
            plugin.getLogger().warning("The hub command is missing from plugin.yml.");
            return;
        }
        command.setExecutor(this::onHubCommand);
    }

    /**
     * Without a name a player opens their own hub, which needs the use node. With a name, a sender
     * holding the admin node opens that online player's hub. The console always needs a name.
     */
    private boolean onHubCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            if (!(sender instanceof Player player)) {
                send(sender, "<yellow>Usage: /" + label + " \\<player></yellow>");
                return true;
            }
            if (!player.hasPermission(HubConstants.LOGIN_HUB_USE_PERMISSION)) {
                send(sender, NO_PERMISSION);
                return true;
            }
            LoginHubSupport.openLoginHub(player, false);
            return true;
        }
        if (!sender.hasPermission(HubConstants.LOGIN_HUB_ADMIN_PERMISSION)) {
            send(sender, NO_PERMISSION);
            return true;
        }
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null || !target.isOnline()) {
            send(sender, "<red>Player not found or offline: " + args[0] + "</red>");
            return true;
        }
        // The hub's own disabled and unavailable messages go to the target, as when they open it.
        if (LoginHubSupport.openLoginHub(target, false)) {
            send(sender, "<green>Opened the Login Hub for " + target.getName() + ".</green>");
        }
        return true;
    }

    private static void send(CommandSender sender, String miniMessage) {
        sender.sendMessage(MiniMessage.miniMessage().deserialize(miniMessage));
    }
}

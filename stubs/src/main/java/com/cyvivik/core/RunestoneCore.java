// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core;

import com.cyvivik.core.api.RunestoneSkillRegistry;
import com.cyvivik.core.commands.brigadier.support.GravesCommandsSupport;
import com.cyvivik.core.config.CoreConfig;
import com.cyvivik.core.menu.MenuAPI;
import com.cyvivik.core.messaging.Messages;
import com.cyvivik.core.player.CorePlayer;
import com.cyvivik.core.player.PlayerDataManager;
import com.cyvivik.core.shop.ShopManager;
import com.cyvivik.core.teleport.request.TpaManager;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** The plug-in: reads its files, resets all state and sets up listeners, commands and services. */
public final class RunestoneCore extends JavaPlugin {
    private static RunestoneCore instance;

    /** The enabled plug-in, or null. */
    public static RunestoneCore getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        CoreConfig.load(new File(getDataFolder(), "config.yml"));
        ShopManager.enable(PlayerDataManager.reset(new File(getDataFolder(), "players.yml")));
        TpaManager.reset();
        GravesCommandsSupport.reset();
        instance = this;
        getServer().getPluginManager().registerEvents(new PlayerDataManager.Events(), this);
        getServer().getPluginManager().registerEvents(new MenuAPI.Clicks(), this);
        for (String name : List.of("grave", "spawn", "home", "sethome")) {
            getCommand(name).setExecutor(this::runCommand);
        }
        RunestoneSkillRegistry skills = new RunestoneSkillRegistry();
        if (!skills.getSkills().isEmpty()) {
            Bukkit.getServicesManager().register(RunestoneSkillRegistry.class, skills, this);
        }
        MenuAPI.reset(true);
        getLogger().info("RunestoneCore stand-in enabled.");
    }

    @Override
    public void onDisable() {
        PlayerDataManager.saveAll();
        MenuAPI.reset(false);
        ShopManager.disable();
        instance = null;
    }

    private boolean runCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("Only players can use this command."));
            return true;
        }
        CorePlayer core = PlayerDataManager.get(player.getUniqueId());
        switch (command.getName()) {
            case "grave" -> GravesCommandsSupport.grave(player, args);
            case "spawn" -> {
                player.teleport(getServer().getSpawnLocation());
                Messages.sendSuccess(player, "<green>Teleported to spawn.</green>");
            }
            case "home" -> {
                if (core == null || !(core.entry.get("home") instanceof Map<?, ?> home)) {
                    Messages.sendError(player, "<red>You have not set a home.</red>");
                    return true;
                }
                player.teleport(new Location((String) home.get("world"), ((Number) home.get("x")).doubleValue(),
                    ((Number) home.get("y")).doubleValue(), ((Number) home.get("z")).doubleValue()));
                Messages.sendSuccess(player, "<green>Teleported home.</green>");
            }
            default -> {
                if (core == null) {
                    Messages.sendError(player, "<red>Your data is still loading.</red>");
                    return true;
                }
                Location at = player.getLocation();
                Map<String, Object> home = core.section("home");
                home.put("world", at.world());
                home.put("x", at.x());
                home.put("y", at.y());
                home.put("z", at.z());
                PlayerDataManager.markDirty(player.getUniqueId());
                Messages.sendSuccess(player, "<green>Home set.</green>");
            }
        }
        return true;
    }
}

// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.teleport.request;

import com.cyvivik.core.messaging.Messages;
import com.cyvivik.core.player.CorePlayer;
import com.cyvivik.core.player.PlayerDataManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/** Sending, answering and toggling teleport requests. */
public final class TpaCommands {
    private TpaCommands() {}

    /** Asks to teleport the sender to the target. Returns whether the request was sent. */
    public static boolean tpa(Player sender, String targetName) {
        return request(sender, targetName, false);
    }

    /** Asks to teleport the target to the sender. Returns whether the request was sent. */
    public static boolean tpahere(Player sender, String targetName) {
        return request(sender, targetName, true);
    }

    private static boolean request(Player sender, String targetName, boolean here) {
        Player target = Bukkit.getPlayer(targetName);
        CorePlayer targetData = target == null ? null : PlayerDataManager.get(target.getUniqueId());
        long wait = TpaManager.cooldownRemainingMillis(sender.getUniqueId());
        String error = !TpaConfig.isEnabled() ? "TPA is currently disabled."
            : !sender.hasPermission("runestonecore.tpa.use") ? "You do not have permission to send teleport requests."
            : target == null || !target.isOnline() ? "Player not found: " + targetName
            : target.getUniqueId().equals(sender.getUniqueId()) ? "You cannot send a teleport request to yourself."
            : targetData != null && !targetData.isAllowTpa() ? target.getName() + " is not accepting teleport requests."
            : wait > 0 ? "Wait " + (wait + 999) / 1000 + "s before sending another request."
            : !TpaConfig.allowCrossWorld() && !sender.getLocation().world().equals(target.getLocation().world())
                ? target.getName() + " is in another world."
            : null;
        if (error != null) {
            Messages.sendError(sender, "<red>" + error + "</red>");
            return false;
        }
        TpaManager.add(new TpaRequest(sender.getUniqueId(), target.getUniqueId(), here));
        Messages.sendSuccess(sender, "<green>Teleport request sent to " + target.getName() + ".</green>");
        Messages.sendInfo(target, "<yellow>" + sender.getName()
            + (here ? " asks you to teleport to them." : " asks to teleport to you.") + "</yellow>");
        return true;
    }

    /** Accepts the latest request to the player and teleports. */
    public static void tpaccept(Player player) {
        TpaRequest request = TpaManager.getLatestIncomingRequest(player.getUniqueId());
        if (request != null) TpaManager.remove(request);
        Player sender = request == null ? null : Bukkit.getPlayer(request.senderId);
        if (sender == null) {
            Messages.sendError(player, "<red>You have no pending teleport request.</red>");
            return;
        }
        if (request.here) player.teleport(sender.getLocation());
        else sender.teleport(player.getLocation());
        Messages.sendSuccess(player, "<green>Accepted the teleport request of " + sender.getName() + ".</green>");
        Messages.sendSuccess(sender, "<green>" + player.getName() + " accepted your teleport request.</green>");
    }

    public static void tpdeny(Player player) {
        drop(player, TpaManager.getLatestIncomingRequest(player.getUniqueId()), "pending", "denied");
    }

    public static void tpacancel(Player player) {
        drop(player, TpaManager.getLatestOutgoingRequest(player.getUniqueId()), "outgoing", "cancelled");
    }

    /** Removes the request and tells both players. */
    private static void drop(Player player, TpaRequest request, String kind, String done) {
        if (request == null) {
            Messages.sendError(player, "<red>You have no " + kind + " teleport request.</red>");
            return;
        }
        TpaManager.remove(request);
        Messages.sendInfo(player, "<yellow>Teleport request " + done + ".</yellow>");
        Player other = Bukkit.getPlayer(player.getUniqueId().equals(request.senderId) ? request.targetId : request.senderId);
        if (other != null) Messages.sendInfo(other, "<yellow>" + player.getName() + " " + done + " the teleport request.</yellow>");
    }

    /** Flips whether the player accepts requests. */
    public static void tptoggle(Player player) {
        CorePlayer data = PlayerDataManager.get(player.getUniqueId());
        if (data == null) {
            Messages.sendError(player, "<red>Your data is still loading.</red>");
            return;
        }
        boolean allow = !data.isAllowTpa();
        data.entry.put("allow_tpa", allow);
        PlayerDataManager.markDirty(player.getUniqueId());
        Messages.sendInfo(player, allow ? "<green>Teleport requests enabled.</green>" : "<yellow>Teleport requests disabled.</yellow>");
    }
}

// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.commands.brigadier.support;

import com.cyvivik.core.config.CoreConfig;
import com.cyvivik.core.graves.GraveRecord;
import com.cyvivik.core.graves.GravesManager;
import com.cyvivik.core.messaging.Messages;
import com.cyvivik.core.player.PlayerDataManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/** The grave command and its recover cooldown. */
public final class GravesCommandsSupport {
    private static final Map<UUID, Long> RECOVER_COOLDOWN_ENDS = new HashMap<>();

    private GravesCommandsSupport() {}

    public static void reset() {
        RECOVER_COOLDOWN_ENDS.clear();
    }

    public static long getRecoverCooldownRemainingMillis(UUID playerId) {
        return Math.max(0L, RECOVER_COOLDOWN_ENDS.getOrDefault(playerId, 0L) - System.currentTimeMillis());
    }

    public static boolean isRecoverCooldownActive(UUID playerId) {
        return getRecoverCooldownRemainingMillis(playerId) > 0L;
    }

    /** /grave recover recovers the latest active grave; /grave with anything else lists them. */
    public static void grave(Player player, String[] args) {
        UUID id = player.getUniqueId();
        if (!player.hasPermission("runestonecore.grave.use")) {
            Messages.sendError(player, "<red>You do not have permission to use this command.</red>");
            return;
        }
        List<GraveRecord> active = List.copyOf(GravesManager.get().getActiveGraves(id));
        if (args.length == 0 || !args[0].equalsIgnoreCase("recover")) {
            if (active.isEmpty()) {
                Messages.sendInfo(player, "<gray>You have no active graves.</gray>");
                return;
            }
            Messages.sendInfo(player, "<gold>Active graves: " + active.size() + "</gold>");
            active.forEach(grave -> Messages.sendInfo(player, "<gray>- " + place(grave) + "</gray>"));
        } else if (!CoreConfig.getBoolean("graves.recovery.command.enabled", false)) {
            Messages.sendError(player, "<red>Grave recovery is disabled.</red>");
        } else if (isRecoverCooldownActive(id)) {
            long seconds = (getRecoverCooldownRemainingMillis(id) + 999L) / 1000L;
            Messages.sendError(player, "<red>You can recover a grave again in " + seconds + "s.</red>");
        } else if (active.isEmpty()) {
            Messages.sendError(player, "<red>You have no active graves.</red>");
        } else {
            GraveRecord grave = active.get(active.size() - 1);
            grave.deactivate();
            PlayerDataManager.markDirty(id);
            Messages.sendSuccess(player, "<green>Recovered your grave at " + place(grave) + ".</green>");
            if (CoreConfig.getBoolean("graves.recovery.command.cooldown.enabled", false)) {
                long millis = 1000L * CoreConfig.getInt("graves.recovery.command.cooldown.seconds", 60);
                RECOVER_COOLDOWN_ENDS.put(id, System.currentTimeMillis() + millis);
            }
        }
    }

    private static String place(GraveRecord grave) {
        return grave.getDeathWorld() + " " + grave.getDeathX() + ", " + grave.getDeathY() + ", " + grave.getDeathZ();
    }
}

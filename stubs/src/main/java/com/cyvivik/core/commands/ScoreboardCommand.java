// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.commands;

import com.cyvivik.core.messaging.Messages;
import com.cyvivik.core.player.CorePlayer;
import com.cyvivik.core.player.PlayerDataManager;

import java.util.Map;

import org.bukkit.entity.Player;

/** Shows a player's stats in chat. */
public final class ScoreboardCommand {
    public void handleStats(Player player) {
        CorePlayer core = PlayerDataManager.get(player.getUniqueId());
        Map<String, Object> stats = core == null ? Map.of() : core.section("stats");
        Messages.sendInfo(player, "<gold>Stats for " + player.getName() + ":</gold>");
        if (stats.isEmpty()) Messages.sendInfo(player, "<gray>No stats yet.</gray>");
        stats.forEach((name, value) -> Messages.sendInfo(player, "<gray>" + name + ":</gray> <white>" + value + "</white>"));
    }
}

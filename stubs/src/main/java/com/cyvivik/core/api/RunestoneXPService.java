// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.api;

import com.cyvivik.core.player.CorePlayer;
import com.cyvivik.core.player.PlayerDataManager;
import com.cyvivik.core.xp.ProfessionXpCurve;

import java.util.UUID;

/** Skill XP, from the "xp" map of a player's data. */
public final class RunestoneXPService {
    RunestoneXPService() {}

    public long getTotalXp(UUID playerId, String skillId) {
        CorePlayer core = PlayerDataManager.get(playerId);
        return core != null && core.section("xp").get(skillId) instanceof Number xp ? xp.longValue() : 0L;
    }

    /** The highest level whose total XP has been reached. */
    public int getLevel(UUID playerId, String skillId) {
        long xp = getTotalXp(playerId, skillId);
        int level = 0;
        while (ProfessionXpCurve.xpToNextLevel(level) > 0 && ProfessionXpCurve.totalXpForLevel(level + 1) <= xp) level++;
        return level;
    }
}

// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.xp;

/** The XP curve of every skill: level L needs 100 * (L + 1) more XP, up to level 99. */
public final class ProfessionXpCurve {
    private static final int MAX_LEVEL = 99;

    private ProfessionXpCurve() {}

    /** The XP from the level to the next; 0 at the top level. */
    public static long xpToNextLevel(int level) {
        return level >= MAX_LEVEL ? 0L : 100L * (level + 1);
    }

    /** The total XP that reaches the level: 50 * L * (L + 1). */
    public static long totalXpForLevel(int level) {
        long capped = Math.min(level, MAX_LEVEL);
        return 50L * capped * (capped + 1);
    }
}

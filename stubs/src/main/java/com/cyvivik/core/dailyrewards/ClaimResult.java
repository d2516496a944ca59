// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.dailyrewards;

/** The outcome of a claim. */
public final class ClaimResult {
    public final boolean success;
    public final String message;
    public final int dayStreak;
    public final int streakWeeks;

    ClaimResult(boolean success, String message, int dayStreak) {
        this.success = success;
        this.message = message;
        this.dayStreak = dayStreak;
        this.streakWeeks = dayStreak / 7;
    }
}

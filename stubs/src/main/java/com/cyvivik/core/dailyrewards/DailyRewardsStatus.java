// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.dailyrewards;

/** A player's daily reward state. */
public final class DailyRewardsStatus {
    public boolean canClaimToday;
    /** The day in the cycle of the claim made today, or of the one to make. */
    public int currentCycleDay;
    public int cycleLengthDays;
    /** The streak now: 0 once a day was missed. */
    public int dayStreak;
    /** Tomorrow's ISO date after today's claim, else "". */
    public String nextEligibleDateIso;
    /** Why a claim is refused, or null. */
    public String denyReason;
}

// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.api;

import com.cyvivik.core.RunestoneCore;
import com.cyvivik.core.dailyrewards.DailyRewardsService;

/** The services that other plug-ins use. */
public final class RunestoneCoreAPI {
    private static final RunestoneCoreAPI API = new RunestoneCoreAPI();

    private final DailyRewardsService dailyRewards = new DailyRewardsService();
    private final RunestoneXPService xp = new RunestoneXPService();

    private RunestoneCoreAPI() {}

    /** True while the core is enabled. */
    public static boolean isAvailable() {
        return RunestoneCore.getInstance() != null;
    }

    public static RunestoneCoreAPI get() {
        return API;
    }

    public DailyRewardsService getDailyRewardsService() {
        return dailyRewards;
    }

    public RunestoneXPService getXpService() {
        return xp;
    }
}

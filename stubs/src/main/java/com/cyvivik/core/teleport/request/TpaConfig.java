// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.teleport.request;

import com.cyvivik.core.config.CoreConfig;

/** The tpa settings of config.yml. */
public final class TpaConfig {
    private TpaConfig() {}

    public static boolean isEnabled() {
        return CoreConfig.getBoolean("tpa.enabled", true);
    }

    public static int cooldownSeconds() {
        return CoreConfig.getInt("tpa.cooldown_seconds", 0);
    }

    public static int requestTimeoutSeconds() {
        return CoreConfig.getInt("tpa.request_timeout_seconds", 60);
    }

    public static boolean allowCrossWorld() {
        return CoreConfig.getBoolean("tpa.allow_cross_world", false);
    }
}

package com.cyvivik.hub.support;

/**
 * Login hub constants — permission nodes and keys shared by the Login Hub module.
 */
public final class HubConstants {

    /** Player has access to open the Login Hub menu. */
    public static final String LOGIN_HUB_USE_PERMISSION = "runestonecore.hub.use";

    /** Admin permission for the Login Hub. */
    public static final String LOGIN_HUB_ADMIN_PERMISSION = "runestonecore.hub.admin";

    /** Key controlling whether the Login Hub auto-opens on join. */
    public static final String LOGIN_HUB_AUTO_OPEN_TOGGLE_KEY = "login_hub.auto_open";

    /**
     * Holds only static constants. The private constructor stops instances being created.
     */
    private HubConstants() {}
}

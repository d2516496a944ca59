// Stand-in for the Paper API, for building and trying RunestoneHub without a server.
package org.bukkit.event;

import org.bukkit.Bukkit;

/** Removes listeners from the running server. */
public final class HandlerList {
    private HandlerList() {}

    /** Detaches every handler of this listener. */
    public static void unregisterAll(Listener listener) {
        Bukkit.getPluginManager().unregisterAll(listener);
    }
}

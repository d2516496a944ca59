// Stand-in for the Paper API, for building and trying RunestoneHub without a server.
package org.bukkit.event;

/** An event. Handlers with ignoreCancelled skip it once it is cancelled. */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}

// Stand-in for the Paper API, for building and trying RunestoneHub without a server.
package org.bukkit.event;

/** Marks a class whose @EventHandler methods receive events. */
public interface Listener {}

// Stand-in for the Paper API, for building and trying RunestoneHub without a server.
package org.bukkit.event.block;

/** How a player used an item. */
public enum Action {
    LEFT_CLICK_AIR, RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK
}

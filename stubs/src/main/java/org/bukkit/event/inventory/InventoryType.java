// Stand-in for the Paper API, for building and trying RunestoneHub without a server.
package org.bukkit.event.inventory;

/** CRAFTING is a player's own inventory view; CHEST is a menu. */
public enum InventoryType {
    CRAFTING, CHEST
}

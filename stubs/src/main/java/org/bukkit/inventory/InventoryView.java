// Stand-in for the Paper API, for building and trying RunestoneHub without a server.
package org.bukkit.inventory;

/** What a player has open: a menu on top, or their own CRAFTING inventory. */
public class InventoryView {
    private final Inventory top;

    public InventoryView(Inventory top) {
        this.top = top;
    }

    public Inventory getTopInventory() {
        return top;
    }
}

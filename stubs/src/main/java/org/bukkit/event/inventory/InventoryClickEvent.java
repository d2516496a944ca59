// Stand-in for the Paper API, for building and trying RunestoneHub without a server.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/** A player clicked a slot of the inventory that they have open. */
public class InventoryClickEvent extends Event {
    private final Player player;
    private final Inventory inventory;
    private final int slot;

    public InventoryClickEvent(Player player, Inventory inventory, int slot) {
        this.player = player;
        this.inventory = inventory;
        this.slot = slot;
    }

    public Player getWhoClicked() {
        return player;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public int getSlot() {
        return slot;
    }
}

// Stand-in for the Paper API, for building and trying RunestoneHub without a server.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.event.inventory.InventoryType;

/** Slots of items under a title. */
public class Inventory {
    private final InventoryType type;
    private final Component title;
    private final ItemStack[] items;

    public Inventory(InventoryType type, int size, Component title) {
        this.type = type;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryType getType() {
        return type;
    }

    public Component getTitle() {
        return title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }
}

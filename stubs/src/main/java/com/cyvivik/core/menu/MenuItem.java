// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.menu;

import java.util.function.Predicate;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** A menu tile: its icon, its slot and what a click on it does. */
public record MenuItem(ItemStack icon, int slot, Predicate<Player> click) {
    public MenuItem withSlot(int newSlot) {
        return new MenuItem(icon, newSlot, click);
    }
}

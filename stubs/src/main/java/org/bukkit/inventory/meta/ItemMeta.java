// Stand-in for the Paper API, for building and trying RunestoneHub without a server.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.persistence.PersistentDataContainer;

/** An item's name, lore and tagged data. */
public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;
    private PersistentDataContainer data = new PersistentDataContainer();

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component name) {
        this.displayName = name;
    }

    /**
     * Returns the stored list itself in this stub, so edits to it change the meta, whereas Paper
     * hands back a new list.
     */
    public List<Component> lore() {
        return lore;
    }

    public void lore(List<Component> lines) {
        this.lore = lines == null ? null : new ArrayList<>(lines);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore(lore);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for the Paper API, for building and trying RunestoneHub without a server.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

/** The meta of a player head, skinned from its owning player. */
public class SkullMeta extends ItemMeta {
    private OfflinePlayer owner;

    public OfflinePlayer getOwningPlayer() {
        return owner;
    }

    public void setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner;
    }
}

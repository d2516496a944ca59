// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.shop;

import java.util.Map;
import java.util.UUID;

/** A player's shop: the "shop" map (name, open) of the owner's data. */
public final class PlayerShop {
    private final UUID ownerId;
    private final Map<String, Object> data;

    public PlayerShop(UUID ownerId, Map<String, Object> data) {
        this.ownerId = ownerId;
        this.data = data;
    }

    public UUID getOwnerId() {
        return ownerId;
    }

    public String getName() {
        return String.valueOf(data.get("name"));
    }

    public boolean isOpen() {
        return Boolean.TRUE.equals(data.get("open"));
    }
}

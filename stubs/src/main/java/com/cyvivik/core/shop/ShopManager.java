// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.shop;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** The player shops, by owner. */
public final class ShopManager {
    private static ShopManager instance;

    private final Map<UUID, PlayerShop> shops = new LinkedHashMap<>();

    private ShopManager() {}

    /** Starts with the shops of the players.yml entries, by player name. */
    @SuppressWarnings("unchecked")
    public static void enable(Map<String, Object> players) {
        instance = new ShopManager();
        players.forEach((name, entry) -> {
            if (entry instanceof Map<?, ?> data && data.get("shop") instanceof Map<?, ?> shop) {
                UUID ownerId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
                instance.add(new PlayerShop(ownerId, (Map<String, Object>) shop));
            }
        });
    }

    public static void disable() {
        instance = null;
    }

    /** The manager, or null while the core is not enabled. */
    public static ShopManager getInstance() {
        return instance;
    }

    public boolean isInitialized() {
        return true;
    }

    public Collection<PlayerShop> getAllShops() {
        return shops.values();
    }

    public PlayerShop getShopByOwner(UUID ownerId) {
        return shops.get(ownerId);
    }

    public void add(PlayerShop shop) {
        shops.put(shop.getOwnerId(), shop);
    }
}

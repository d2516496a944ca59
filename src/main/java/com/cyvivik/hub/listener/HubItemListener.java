/*
 * Turns a right-click with a tagged recovery compass into opening the Login Hub, and passes each
 * joining player to LoginHubSupport to decide on auto-opening. The click handler filters by
 * action, item type and a byte flag in the item's persistent data, cancels the event, then
 * throttles each player through a shared map of last use times before opening the hub.
 */
package com.cyvivik.hub.listener;

import com.cyvivik.hub.support.LoginHubSupport;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Hub-related listener. Handles the Login Hub compass item (right-click to open
 * the Login Hub) and the auto-open of the Login Hub on join.
 */
public final class HubItemListener implements Listener {

    /** Byte flag on the compass PDC that marks it as the hub compass. */
    private static final NamespacedKey HUB_COMPASS_TAG_KEY =
            new NamespacedKey("runestonecore", "starter_hub_compass");

    /**
     * Example: an accepted use at 1000 ms makes a click at 1150 ms ignored (150 < 200); a click at
     * 1200 ms passes.
     */
    private static final long HUB_COMPASS_USE_COOLDOWN_MS = 200L;

    /**
     * Maps a player's UUID to the millisecond time of their last accepted compass use.
     */
    private final Map<UUID, Long> hubCompassUseCooldown = new ConcurrentHashMap<>();

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onHubCompassUse(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        ItemStack item = event.getItem();
        if (item == null || item.getType() != Material.RECOVERY_COMPASS) {
            return;
        }
        if (!isTaggedHubCompass(item)) {
            return;
        }
        // Cancelling before the cooldown check means even a throttled click does not do the
        // compass's normal use.
        event.setCancelled(true);
        Player player = event.getPlayer();
        UUID id = player.getUniqueId();
        long now = System.currentTimeMillis();
        // A player with no entry gets 0, so their first use always passes.
        long last = hubCompassUseCooldown.getOrDefault(id, 0L);
        if (now - last < HUB_COMPASS_USE_COOLDOWN_MS) {
            return;
        }
        // Only accepted uses record a time, so ignored clicks do not extend the wait.
        hubCompassUseCooldown.put(id, now);
        LoginHubSupport.openLoginHub(player, false);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        LoginHubSupport.maybeAutoOpenLoginHub(event.getPlayer());
    }

    private boolean isTaggedHubCompass(ItemStack item) {
        if (item == null || item.getType() != Material.RECOVERY_COMPASS) {
            return false;
        }
        if (!item.hasItemMeta()) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        // Only the key's presence with byte type counts; its stored value is never read.
        return meta.getPersistentDataContainer().has(HUB_COMPASS_TAG_KEY, PersistentDataType.BYTE);
    }
}

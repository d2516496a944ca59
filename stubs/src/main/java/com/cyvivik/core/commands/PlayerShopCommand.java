// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.commands;

import com.cyvivik.core.menu.MenuAPI;
import com.cyvivik.core.menu.MenuItem;
import com.cyvivik.core.menu.MenuType;
import com.cyvivik.core.messaging.Messages;
import com.cyvivik.core.player.CorePlayer;
import com.cyvivik.core.player.PlayerDataManager;
import com.cyvivik.core.shop.PlayerShop;
import com.cyvivik.core.shop.ShopManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/** Opens player shops. */
public final class PlayerShopCommand {
    /** Shows the owner's shop to the viewer. */
    public void openShopByOwner(Player viewer, UUID ownerId) {
        PlayerShop shop = ShopManager.getInstance().getShopByOwner(ownerId);
        MenuAPI.createMenu(viewer.getUniqueId(), MenuType.PLAYER_MAIN, shop.getName(), info(shop));
    }

    /** Opens the player's shop editor, first creating their shop when they have none. */
    public void openPersonalShop(Player player) {
        if (!player.hasPermission("runestonecore.shop.manage")) {
            Messages.sendError(player, "<red>You do not have permission to manage a shop.</red>");
            return;
        }
        UUID id = player.getUniqueId();
        PlayerShop shop = ShopManager.getInstance().getShopByOwner(id);
        if (shop == null) {
            CorePlayer core = PlayerDataManager.get(id);
            if (core == null) {
                Messages.sendError(player, "<red>Your data is still loading.</red>");
                return;
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("name", player.getName() + "'s Shop");
            data.put("open", true);
            core.entry.put("shop", data);
            PlayerDataManager.markDirty(id);
            shop = new PlayerShop(id, data);
            ShopManager.getInstance().add(shop);
            Messages.sendSuccess(player, "<green>Shop created.</green>");
        }
        MenuAPI.createMenu(id, MenuType.PLAYER_MAIN, "My Shop: " + shop.getName(), info(shop));
    }

    private static MenuItem info(PlayerShop shop) {
        String status = shop.isOpen() ? "<green>Open</green>" : "<red>Closed</red>";
        return MenuAPI.createSlottedItem("<gold>" + shop.getName() + "</gold>", Material.CHEST,
            "<gray>Status:</gray> " + status + "\n<gray>No items for sale.</gray>", 22, p -> true);
    }
}

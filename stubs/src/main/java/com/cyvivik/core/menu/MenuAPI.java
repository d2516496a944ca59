// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.menu;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Opens chest menus built from tiles, and runs a tile's click function when it is clicked. */
public final class MenuAPI {
    private record OpenMenu(Inventory inventory, Map<Integer, MenuItem> items) {}

    private static final Map<UUID, OpenMenu> OPEN = new HashMap<>();
    private static boolean ready;

    private MenuAPI() {}

    /** Sets whether menus can be used, and forgets every open menu. */
    public static void reset(boolean isReady) {
        ready = isReady;
        OPEN.clear();
    }

    public static boolean isReady() {
        return ready;
    }

    /** A tile of the material, with a MiniMessage title and lore; lore lines are split at "\n". */
    public static MenuItem createSlottedItem(String title, Material material, String lore, int slot, Predicate<Player> click) {
        ItemStack icon = new ItemStack(material);
        ItemMeta meta = icon.getItemMeta();
        meta.displayName(MiniMessage.miniMessage().deserialize(title));
        meta.lore(Arrays.stream(lore.split("\\n")).map(MiniMessage.miniMessage()::deserialize).toList());
        icon.setItemMeta(meta);
        return new MenuItem(icon, slot, click);
    }

    /** A tile showing the given item as it is. It has no slot until withSlot gives it one. */
    public static MenuItem createCustomItem(String title, Material material, String lore, ItemStack itemStack, Predicate<Player> click) {
        return new MenuItem(itemStack, -1, click);
    }

    /** Opens a 54-slot menu with the tiles for the player, in place of any menu of theirs. */
    public static void createMenu(UUID playerId, MenuType type, String title, MenuItem... items) {
        Inventory inventory = new Inventory(InventoryType.CHEST, 54, MiniMessage.miniMessage().deserialize(title));
        Map<Integer, MenuItem> bySlot = new HashMap<>();
        for (MenuItem item : items) {
            inventory.setItem(item.slot(), item.icon());
            bySlot.put(item.slot(), item);
        }
        OPEN.put(playerId, new OpenMenu(inventory, bySlot));
        Bukkit.getPlayer(playerId).openInventory(inventory);
    }

    public static void closeMenu(UUID playerId) {
        OPEN.remove(playerId);
        Bukkit.getPlayer(playerId).closeInventory();
    }

    /** Cancels clicks in a menu opened here and runs the clicked tile's function. */
    public static final class Clicks implements Listener {
        @EventHandler
        public void onClick(InventoryClickEvent event) {
            Player player = event.getWhoClicked();
            OpenMenu menu = OPEN.get(player.getUniqueId());
            if (menu == null || menu.inventory() != event.getInventory()) return;
            event.setCancelled(true);
            MenuItem item = menu.items().get(event.getSlot());
            if (item != null) item.click().test(player);
        }
    }
}

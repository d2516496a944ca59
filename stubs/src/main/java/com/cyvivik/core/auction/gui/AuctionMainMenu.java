// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.auction.gui;

import com.cyvivik.core.economy.EconomyManager;
import com.cyvivik.core.economy.MoneyFormatter;
import com.cyvivik.core.menu.MenuAPI;
import com.cyvivik.core.menu.MenuType;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/** The auction house menus. There are no listings. */
public final class AuctionMainMenu {
    private final Player player;

    public AuctionMainMenu(Player player) {
        this.player = player;
    }

    /** Opens the auction house, showing the player's wallet. */
    public void open() {
        String cid = EconomyManager.getPrimaryCurrencyId();
        double wallet = EconomyManager.getProvider().getBalance(player.getUniqueId(), cid);
        String walletText = PlainTextComponentSerializer.plainText().serialize(MoneyFormatter.format(wallet, cid));
        MenuAPI.createMenu(player.getUniqueId(), MenuType.PLAYER_MAIN, "Auction House",
            MenuAPI.createSlottedItem("<gold>Your Wallet</gold>", Material.GOLD_INGOT,
                "<gray>Balance:</gray> <white>" + walletText + "</white>\n<gray>No listings yet.</gray>", 4, p -> true));
    }

    public static void openCreateListingFlow(Player player) {
        MenuAPI.createMenu(player.getUniqueId(), MenuType.PLAYER_MAIN, "Create Listing",
            MenuAPI.createSlottedItem("<aqua>Select an item</aqua>", Material.WRITABLE_BOOK,
                "<gray>Select an item from your inventory to list.</gray>", 22, p -> true));
    }
}

/*
 * Drives the market that hub slot 24 opens, using console lines against an in-process server. It
 * covers the fixed bank buttons, the chat prompt for custom amounts and how it parses input, the
 * auction house and listing screens, the player-shop picker, and the My Shop button that needs a
 * permission. Results are read from player messages, menu dumps and the saved players.yml.
 */
package com.cyvivik.hub;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import com.cyvivik.core.shop.PlayerShop;
import com.cyvivik.core.shop.ShopManager;

import org.junit.jupiter.api.Test;

/** The market from hub slot 24: bank transfers, the chat amount prompt, auctions, shops and trading. */
class MarketMenuTest extends HubServer {
    /**
     * Every rejected chat amount is expected to produce exactly this message.
     */
    private static final String INVALID = "[Alice] Invalid amount. Use numbers only (example: 25000).";

    /**
     * Each call joins again, which is also how the prompt test rejoins a player after quit.
     */
    private String market(String name) {
        return run("join " + name, name + " /hub", name + " click 24");
    }

    @Test
    void fixedAmountsMoveMoneyBetweenWalletAndBank() throws Exception {
        start(NO_AUTO_OPEN, "Alice:\n  wallet: 600\n");
        market("Alice");
        // With no bank balance yet, the withdraw button on slot 28 is refused.
        assertShows(run("Alice click 28"), "[Alice] No bank account yet");
        // Slot 21 asks for more than the 600 in the wallet, so the deposit is refused.
        assertShows(run("Alice click 21"), "[Alice] Not enough wallet funds");
        // Slot 20 deposits 500, which leaves 100 in the wallet and 500 in the bank.
        assertShows(run("Alice click 20", "Alice menu"), "[Alice] Deposited 500.00 coins",
            "4 PAPER Account | Wallet: 100.00 coins | Bank: 500.00 coins");
        // Slot 30 asks for more than the 500 now in the bank.
        assertShows(run("Alice click 30"), "[Alice] Not enough bank funds");
        assertShows(run("Alice click 28", "Alice menu"), "[Alice] Withdrew 100.00 coins",
            "4 PAPER Account | Wallet: 200.00 coins | Bank: 400.00 coins");
        // Balances are saved to players.yml straight away and written as doubles.
        String saved = Files.readString(coreFile("players.yml"));
        assertShows(saved, "wallet: 200.0", "bank: 400.0");
    }

    @Test
    void customAmountIsTypedPrivatelyOncePerPrompt() throws Exception {
        start(NO_AUTO_OPEN, "Alice:\n  wallet: 1000\n");
        run("join Bob");
        market("Alice");
        // Slot 22 closes the menu and waits for a deposit amount typed in chat.
        String typed = run("Alice click 22", "Alice menu", "Alice say 250", "Alice menu");
        assertShows(typed, "[Alice] Enter a deposit amount in chat.", "[menu Alice] none",
            "[Alice] Deposited 250.00 coins", "Wallet: 750.00 coins | Bank: 250.00 coins");
        // The typed amount is taken by the prompt and never broadcast, so the other player sees
        // nothing.
        assertFalse(typed.contains("Alice: 250"), typed);
        assertShows(run("Alice click 31", "Alice say 50", "Alice menu"), "[Alice] Withdrew 50.00 coins",
            "Wallet: 800.00 coins | Bank: 200.00 coins");

        // While the withdraw prompt waits, chat from other players still reaches the player, and a
        // second prompt is refused.
        assertShows(run("Alice click 31", "Bob say hey", "Alice /hub", "Alice click 24", "Alice click 22"),
            "[Alice] Enter a withdraw amount in chat.", "[Alice] Bob: hey", "[Alice] You already have a pending amount prompt.");
        assertShows(run("Alice say cancel"), "[Alice] Custom withdraw cancelled.");

        // Quitting with a prompt pending drops it. After the rejoin, a new prompt is accepted,
        // "cancel" returns to the market, and later chat is public again.
        run("Alice click 22", "quit Alice");
        assertShows(market("Alice") + run("Alice click 22", "Alice say cancel", "Alice menu", "Alice say hi"),
            "[Alice] Enter a deposit amount in chat.", "[menu Alice] Market & Services", "[Bob] Alice: hi");
    }

    @Test
    void auctionHouseAndListingOpenFromMarketAndTrading() throws Exception {
        start(NO_AUTO_OPEN, null);
        // The auction house opens both from market slot 23 and from Trading slot 20, and Trading
        // slot 21 opens the listing screen.
        assertShows(market("Alice") + run("Alice click 23", "Alice menu"), "[menu Alice] Auction House");
        assertShows(run("Alice /hub", "Alice click 24", "Alice click 24", "Alice click 20", "Alice menu"),
            "[menu Alice] Auction House");
        assertShows(run("Alice /hub", "Alice click 24", "Alice click 24", "Alice click 21", "Alice menu"),
            "[menu Alice] Create Listing");
    }

    @Test
    void shopPickerListsOtherOpenShopsByName() throws Exception {
        start(NO_AUTO_OPEN, """
            Carol:
              shop: {name: Carol's Wares, open: true}
            Dave:
              shop: {name: Dave's Den, open: false}
            Alice:
              shop: {name: Alice's Attic, open: true}
            bob:
              shop: {name: Bob's Bits, open: true}
            """);
        // Dave is online but his shop is closed, and the viewer's own shop is left out, so only
        // two heads remain.
        run("join Carol", "join Dave", "join bob");
        String picker = market("Alice") + run("Alice click 25", "Alice menu");
        // Names sort without regard to case, which puts lowercase bob before Carol.
        assertShows(picker, "[menu Alice] Select Player Shop", "10 PLAYER_HEAD bob | Shop: Bob's Bits | Status: Open",
            "11 PLAYER_HEAD Carol | Shop: Carol's Wares", "Page 1/1 | Players 1-2 of 2");
        // A head opens that player's shop, and the menu title is the shop's name.
        assertShows(run("Alice click 10", "Alice menu"), "[menu Alice] Bob's Bits");

        run("Alice /hub", "Alice click 24", "Alice click 24", "Alice click 23");
        // Carol's shop is closed after the picker was drawn, so her head is now stale.
        ShopManager.getInstance().add(new PlayerShop(server.getPlayer("Carol").getUniqueId(),
            Map.of("name", "Carol's Wares", "open", false)));
        // Clicking the stale head reports the shop as gone and redraws the picker without her.
        String closed = run("Alice click 11", "Alice menu");
        assertShows(closed, "[Alice] That player's shop is no longer available.", "[menu Alice] Select Player Shop");
        assertFalse(closed.contains("PLAYER_HEAD Carol"), closed);
    }

    @Test
    void myShopNeedsTheManagePermission() throws Exception {
        start(NO_AUTO_OPEN, null);
        // Without runestonecore.shop.manage, Trading slot 24 is a barrier, and clicking it is
        // refused.
        String locked = market("Bob") + run("Bob click 24", "Bob menu", "Bob click 24");
        assertShows(locked, "[menu Bob] Trading", "24 BARRIER My Shop (Locked) | Requires runestonecore.shop.manage",
            "[Bob] You do not have permission to manage a shop.");

        // An op player with no shop sees Create Shop. After the shop is created, the same slot
        // opens the editor.
        assertShows(run("join Alice op", "Alice /hub", "Alice click 24", "Alice click 24", "Alice menu"),
            "24 NAME_TAG Create Shop | Start your own shop");
        assertShows(run("Alice click 24", "Alice menu"), "[Alice] Shop created.", "[menu Alice] My Shop: Alice's Shop");
        assertShows(run("Alice /hub", "Alice click 24", "Alice click 24", "Alice menu"),
            "24 ENDER_CHEST My Shop | Open your shop editor");
    }

    @Test
    void chatAmountParserRules() throws Exception {
        start(NO_AUTO_OPEN, "Alice:\n  wallet: 5000\n");
        market("Alice");
        // The parser rejects signs, exponents, a leading or trailing dot, zero, and a 400-digit
        // number.
        for (String bad : List.of("-5", "+5", "1e3", ".5", "5.", "0", "9".repeat(400))) {
            assertShows(run("Alice click 22", "Alice say " + bad), INVALID);
        }
        // Commas are dropped, so "1,5" becomes 15, not 1.5. The 5000 wallet covers all three
        // deposits.
        Map<String, String> good = Map.of("2,000", "2,000.00", "1,5", "15.00", "0.5", "0.50");
        good.forEach((typed, shown) -> assertShows(run("Alice click 22", "Alice say " + typed),
            "[Alice] Deposited " + shown + " coins"));
    }
}

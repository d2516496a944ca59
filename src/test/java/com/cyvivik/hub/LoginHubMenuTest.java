/*
 * Drives the hub's main menu through console lines run against an in-process server. Each test
 * writes the core's config and player data, joins a player, opens /hub and reads the printed
 * "menu" dump, where each line is a slot number, a material, and the item's name and lore joined
 * by " | ". The tile helper picks one slot's line out of that dump, and name reads the live item's
 * display name back to MiniMessage so that colour changes can be checked. Most tests turn
 * auto-open off so that the hub opens only when a test runs /hub. Tests that stop and restart the
 * server keep the same temporary folder, so a players.yml written by the first run is read by the
 * second.
 */
package com.cyvivik.hub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.time.LocalDate;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.junit.jupiter.api.Test;

/** The Login Hub's tiles and buttons: daily, status, auto-open, mail, graves, travel and navigation. */
class LoginHubMenuTest extends HubServer {
    /**
     * Daily claim dates in the player data are written relative to this date. For example,
     * yesterday makes the reward ready, and the expected "Next eligible" text is this date plus
     * one day.
     */
    private static final LocalDate TODAY = LocalDate.now();

    /**
     * Matching on the slot number plus a space keeps slot 1 from matching a "13 ..." line. When no
     * line matches, the whole dump is returned, so the assertEquals that follows fails and prints
     * the full menu.
     */
    private static String tile(String menu, int slot) {
        return menu.lines().filter(line -> line.startsWith(slot + " ")).findFirst().orElse(menu);
    }

    /** The tile name as MiniMessage, so its colour shows. */
    private String name(int slot) {
        // This reads the top inventory of the player's open view, so the hub must still be open.
        // Serializing the display name back gives text such as "<green>Mail", which the tests
        // compare.
        return MiniMessage.miniMessage().serialize(server.getPlayer("Alice").getOpenInventory().getTopInventory()
            .getItem(slot).getItemMeta().displayName());
    }

    @Test
    void tilesShowThePlayersData() throws Exception {
        // The news block is indented two spaces, so it joins the login_hub map that NO_AUTO_OPEN
        // opens and the two strings form one YAML document.
        start(NO_AUTO_OPEN + """
              news:
                entries:
                  - title: "<green>Winter Festival</green>"
                  - title: Older
            """, """
            Alice:
              wallet: 1250
              bank: 300.5
              daily: {last_claim: "%s", streak: 4}
              mail:
                - {cur: coins, amt: 5}
              graves:
                - {death_world: world, death_x: 1, death_y: 2, death_z: 3, active: true}
                - {death_world: nether, death_x: 10, death_y: 64, death_z: -5, active: true,
                   marker_world: world, marker_x: 7, marker_y: 8, marker_z: 9}
            """.formatted(TODAY.minusDays(1)));
        String menu = run("join Alice", "Alice /hub", "Alice menu");
        // A wallet of 1250 prints as 1,250.00 and a bank of 300.5 as 300.50. A claim dated
        // yesterday gives Daily: Ready.
        assertEquals("13 NETHER_STAR Hub Status | Balance: 1,250.00 coins | Daily: Ready | Streak: 4 | Bank: 300.50 coins", tile(menu, 13));
        // With a streak of 4 and a claim ready, the tile shows Day 5/7, the day that the next
        // claim would reach.
        assertEquals("19 EMERALD Daily | Claim your daily reward. | Day: 5/7 | Streak: 4 | Click to claim.", tile(menu, 19));
        // Of the two active graves, the later list entry is shown as the latest death, together
        // with its marker lines. The first grave has no marker fields and only adds to Active: 2.
        assertEquals("20 ENDER_CHEST Graves | View graves and recovery options. | Latest Death: |   Death World: nether"
            + " |   Death XYZ: 10, 64, -5 |   Marker World: world |   Marker XYZ: 7, 8, 9 | Active: 2 | Click to open.", tile(menu, 20));
        // A single mail that carries currency is both claimable and unread, and that combination
        // shows the trapped chest.
        assertEquals("28 TRAPPED_CHEST Mail | Open your mailbox. | Claimable: 1 | Unread: 1 | Click to open.", tile(menu, 28));
        // Claimable mail colours the name green, while the mail test expects yellow for unread
        // mail only and gold when nothing is left.
        assertEquals("<green>Mail", name(28));
        // The latest news title is the first entry, with its MiniMessage tags stripped for the
        // lore.
        assertEquals("31 PAPER News | Read the latest server updates. | Latest: Winter Festival | Click to view.", tile(menu, 31));
    }

    /**
     * Starting from a streak of 6 with yesterday's claim, clicking slot 19 pays 250, so the wallet
     * goes from 100 to 350 and the streak reaches 7, one full week.
     */
    @Test
    void dailyClaimPaysOnceADay() throws Exception {
        start(NO_AUTO_OPEN + "daily_rewards:\n  amount: 250\n",
            "Alice:\n  wallet: 100\n  daily: {last_claim: \"%s\", streak: 6}\n".formatted(TODAY.minusDays(1)));
        String claimed = run("join Alice", "Alice /hub", "Alice click 19", "Alice menu");
        assertTrue(claimed.contains("[Alice] Daily reward claimed: 250.00 coins\n[Alice] Streak: 7 days | Weeks: 1\n"), claimed);
        String status = "13 NETHER_STAR Hub Status | Balance: 350.00 coins | Daily: Claimed | Streak: 7 | Bank: 0.00 coins";
        assertEquals(status, tile(claimed, 13));

        // A second click on the same day pays nothing. The tile turns gray and shows the next
        // eligible date in place of the click hint, and the status tile stays the same.
        String again = run("Alice click 19", "Alice menu");
        assertTrue(again.contains("[Alice] You have already claimed today's reward.\n[Alice] Next eligible: " + TODAY.plusDays(1)), again);
        assertEquals("19 GRAY_DYE Daily | Claim your daily reward. | Day: 7/7 | Streak: 7 | Next: " + TODAY.plusDays(1), tile(again, 19));
        assertEquals(status, tile(again, 13));
    }

    @Test
    void autoOpenToggleIsSavedAcrossRestarts() throws Exception {
        start("", null);
        // The 30 ticks cover the data load and the join delay, so the hub is open before slot 30
        // is clicked.
        String off = run("join Alice", "tick 30", "Alice click 30", "Alice menu");
        assertTrue(off.contains("[Alice] Login Hub auto-open disabled."), off);
        assertEquals("30 GRAY_DYE Auto-Open | Open Login Hub on join. | Status: Disabled | Click to toggle.", tile(off, 30));
        // The toggle is written to players.yml straight away, under the player's saved data.
        assertTrue(Files.readString(coreFile("players.yml")).contains("login_hub.auto_open: false"));

        server.stop();
        // Passing null for players keeps the file written by the first run, so the saved toggle is
        // reloaded.
        start("", null);
        // The config leaves auto-open on, yet nothing opens after the join, because the saved
        // per-player toggle wins.
        assertTrue(run("join Alice", "tick 30", "Alice menu").contains("[menu Alice] none"));
        assertTrue(tile(run("Alice /hub", "Alice menu"), 30).contains("Status: Disabled"));
        String on = run("Alice click 30", "Alice menu");
        assertTrue(on.contains("[Alice] Login Hub auto-open enabled."), on);
        assertTrue(tile(on, 30).startsWith("30 LIME_DYE Auto-Open | Open Login Hub on join. | Status: Enabled"), on);
    }

    @Test
    void autoOpenToggleBeforeTheDataLoadsReopensTheHub() throws Exception {
        start(NO_AUTO_OPEN, null);
        // The listener runs inside the join event itself, so the hub opens and slot 30 is clicked
        // while the player's data is still loading.
        server.getPluginManager().registerEvents(new Listener() {
            // The player opens the hub and clicks the toggle before the tick that loads their data.
            @EventHandler
            public void onJoin(PlayerJoinEvent event) {
                Player player = event.getPlayer();
                player.performCommand("hub");
                // The click event is built directly against the hub's top inventory at slot 30,
                // not through a console line.
                server.getPluginManager().callEvent(new InventoryClickEvent(player, player.getOpenInventory().getTopInventory(), 30));
            }
        }, RunestoneHub.getInstance());
        String early = run("join Alice", "Alice menu");
        // The early click is refused with the loading message, the hub is shown again, and the
        // tile still reads enabled.
        assertShows(early, "[Alice] Your player data is still loading.", "30 LIME_DYE Auto-Open");
        // After the data has loaded, the same click does disable auto-open.
        assertShows(run("Alice click 30", "Alice menu"), "[Alice] Login Hub auto-open disabled.", "30 GRAY_DYE Auto-Open");
    }

    @Test
    void mailTileFollowsUnreadMailAndOpensTheMailbox() throws Exception {
        start(NO_AUTO_OPEN, "Alice:\n  mail:\n    - {from: Bob, subject: Hi}\n");
        String unread = run("join Alice", "Alice /hub", "Alice menu");
        // A mail with a sender and subject but no currency or items is unread yet not claimable,
        // which shows a plain chest.
        assertEquals("28 CHEST Mail | Open your mailbox. | Claimable: 0 | Unread: 1 | Click to open.", tile(unread, 28));
        assertEquals("<yellow>Mail", name(28));
        // Opening the mailbox marks the mail read, so the reopened hub shows a barrel with a gold
        // name.
        assertTrue(run("Alice click 28", "Alice menu").contains("[menu Alice] Mailbox\n"));
        assertEquals("28 BARREL Mail | Open your mailbox. | Claimable: 0 | Unread: 0 | Click to open.",
            tile(run("Alice /hub", "Alice menu"), 28));
        assertEquals("<gold>Mail", name(28));

        server.stop();
        // Passing null for players keeps the mail saved by the first run, but with the mailbox
        // disabled the tile drops its counts.
        start(NO_AUTO_OPEN + "mailbox:\n  enabled: false\n", null);
        String off = run("join Alice", "Alice /hub", "Alice click 28", "Alice menu");
        assertEquals("28 BARREL Mail | Open your mailbox. | Status: Unavailable", tile(off, 28));
        // Clicking the disabled tile sends the player a message and leaves the Login Hub open.
        assertTrue(off.contains("[Alice] Mailbox coming soon.\n[menu Alice] Login Hub\n"), off);
    }

    /**
     * Restarts the server with the given config and the same six mails, then returns the mail tile
     * line.
     */
    private String mailTile(String config) throws Exception {
        // The first call in a test has no server yet. Later calls stop the running one before
        // start rewrites config.yml and players.yml in the same folder.
        if (server != null) server.stop();
        start(NO_AUTO_OPEN + config, """
            Alice:
              mail:
                - {cur: coins, amt: 5}
                - {cur: coins, amt: 9, read: true}
                - {cur: coins, amt: 5, currencyClaimed: true}
                - {items: [stone], itemsClaimed: true}
                - {cur: coins, amt: 5, items: [stone]}
                - {items: [stone], read: true}
            """);
        return tile(run("join Alice", "Alice /hub", "Alice menu"), 28);
    }

    @Test
    void mailCountsEachMailWithSomethingToClaimOnce() throws Exception {
        String tail = " | Unread: 4 | Click to open.";
        // The six mails, in order, are counted like this. Currency unclaimed: claimable and
        // unread. Currency read but unclaimed: claimable. Currency claimed: not claimable. Items
        // claimed: not claimable. Currency plus items: claimable once. Items read but unclaimed:
        // claimable. That gives Claimable 4, and Unread 4 from the mails without read: true.
        assertEquals("28 TRAPPED_CHEST Mail | Open your mailbox. | Claimable: 4" + tail, mailTile(""));
        // With currency off, only the unclaimed items count, which are the fifth and sixth mails,
        // giving 2.
        assertTrue(mailTile("mailbox:\n  currency:\n    enabled: false\n").endsWith("Claimable: 2" + tail));
        // With items off, only unclaimed currency counts, which are the first, second and fifth
        // mails, giving 3.
        assertTrue(mailTile("mailbox:\n  items:\n    enabled: false\n").endsWith("Claimable: 3" + tail));
    }

    @Test
    void gravesTileShowsRecoveryCooldownAndAccess() throws Exception {
        start(NO_AUTO_OPEN + """
            graves:
              recovery:
                command:
                  enabled: true
                  cooldown: {enabled: true, seconds: 2}
            """, """
            Alice:
              graves: [{death_world: world, death_x: 1, death_y: 2, death_z: 3, active: true}]
            Bob:
              graves: [{death_world: world, death_x: 1, death_y: 2, death_z: 3, active: true}]
            """);
        String grave = "20 ENDER_CHEST Graves | View graves and recovery options. | Latest Death: |   Death World: world"
            + " |   Death XYZ: 1, 2, 3 | Active: ";
        // Slot 20 both shows the recovery state on the tile and, when clicked, lists the active
        // graves in chat.
        String ready = run("join Alice", "Alice /hub", "Alice menu", "Alice click 20");
        assertEquals(grave + "1 | Recover: Ready | Click to open.", tile(ready, 20));
        assertTrue(ready.contains("[Alice] Active graves: 1\n[Alice] - world 1, 2, 3\n"), ready);

        // About 1.4 s are left, which rounds up to 2 s.
        String cooling = run("Alice /grave recover", "sleep 600", "Alice /hub", "Alice menu");
        // Recovery made the grave inactive, so Active drops to 0, and while the cooldown runs the
        // tile shows the remaining time in place of the click hint.
        assertEquals(grave + "0 | Recover: Cooldown | Cooldown: 2s", tile(cooling, 20));
        assertEquals("<yellow>Graves", name(20));

        // The "-runestonecore.grave.use" join argument removes that permission. The tile then
        // shows No Access, and a click is refused.
        String denied = run("join Bob -runestonecore.grave.use", "Bob /hub", "Bob menu", "Bob click 20");
        assertEquals("20 ENDER_CHEST Graves | View graves and recovery options. | Status: No Access | Active: 1", tile(denied, 20));
        assertTrue(denied.contains("[Bob] You do not have permission to use this command."), denied);
    }

    @Test
    void spawnHomeAndSetHomeTeleport() throws Exception {
        start(NO_AUTO_OPEN, null);
        String moved = run("join Alice", "Alice /hub", "Alice move 10 70 -3", "Alice click 14", "Alice move 0 0 0",
            "Alice click 12", "Alice click 11");
        // Slot 14 sets home at the current position and slot 12 teleports there. Slot 11 then goes
        // to spawn, where 0.5, 64.0, 0.5 is the centre of the spawn block.
        assertTrue(moved.contains("[Alice] Home set.\n[teleport Alice] world 10.0, 70.0, -3.0\n[Alice] Teleported home.\n"
            + "[teleport Alice] world 0.5, 64.0, 0.5\n"), moved);
    }

    /** Plays each line as Alice and checks the title of the menu that is then open ("none" once closed). */
    private void path(String... steps) {
        // Steps are pairs of a line to play and the menu title expected after it, so an odd number
        // of steps runs past the end of the array.
        for (int i = 0; i < steps.length; i += 2) {
            String menu = run("Alice " + steps[i], "Alice menu");
            assertTrue(menu.contains("[menu Alice] " + steps[i + 1] + "\n"), steps[i] + " -> " + menu);
        }
    }

    @Test
    void backReturnsToTheNamedMenuAndCloseCloses() throws Exception {
        start(NO_AUTO_OPEN, null);
        run("join Alice");
        // Each submenu is entered and then left with slot 45. Back returns to the menu it was
        // opened from, including the shop picker reached from both Trading and the market.
        path("/hub", "Login Hub", "click 15", "Player Teleport", "click 19", "Select Player for TPA",
            "click 45", "Player Teleport", "click 45", "Login Hub",
            "click 24", "Market & Services", "click 24", "Trading", "click 23", "Select Player Shop",
            "click 45", "Trading", "click 45", "Market & Services",
            "click 25", "Select Player Shop", "click 45", "Market & Services", "click 45", "Login Hub",
            "click 31", "Server Updates", "click 45", "Login Hub", "click 29", "Skills", "click 45", "Login Hub");
        // Each route reopens the hub, clicks down to one submenu, and then checks that slot 49
        // closes it from there. The empty route closes straight from the hub.
        for (String route : new String[] {"", "15", "15 19", "24", "24 24", "24 24 23", "24 25", "31", "29"}) {
            path("/hub", "Login Hub");
            // Splitting the empty route gives one empty string, which is skipped.
            for (String slot : route.split(" ")) if (!slot.isEmpty()) run("Alice click " + slot);
            path("click 49", "none");
        }
    }
}

/*
 * Drives the teleport menu opened from hub slot 15 and its player pickers, using console lines
 * against an in-process server. Requests sent from a picker are real, so the other player's own
 * menu shows them, and accepting, cancelling, denying and toggling requests each produce messages
 * on both sides. The pickers list the other online players in pages, and the page is clamped when
 * players leave.
 */
package com.cyvivik.hub;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/** The teleport menu (hub slot 15) and its player picker. */
class TeleportMenuTest extends HubServer {
    /** Joins P01 to Pn. */
    private void joinNumbered(int n) {
        // Two-digit numbers make P01 to P20 sort in numeric order alongside the other names.
        run(IntStream.rangeClosed(1, n).mapToObj(i -> String.format("join P%02d", i)).toArray(String[]::new));
    }

    @Test
    void statusRequestsAndToggleActOnRealRequests() throws Exception {
        start(NO_AUTO_OPEN + """
            tpa:
              cooldown_seconds: 30
              request_timeout_seconds: 45
              allow_cross_world: true
            """, null);
        run("join Alice", "join Bob", "join Carol", "Bob move 5 70 5");
        // The status tile repeats the tpa cooldown, timeout and cross-world settings from the
        // config.
        assertShows(run("Alice /hub", "Alice click 15", "Alice menu"), "[menu Alice] Player Teleport",
            "4 LIME_DYE Teleport Status | TPA System: Enabled | Access: Allowed | Requests: Enabled"
                + " | Cooldown: 30s | Timeout: 45s | Cross-World: Allowed");

        // Alice asks to go to Bob from the picker, and Bob accepts from his own hub.
        run("Alice click 19", "Alice click 10");
        // Bob's slot 21 accepts the incoming request, so Alice is teleported to Bob's position at
        // 5, 70, 5.
        assertShows(run("Bob /hub", "Bob click 15", "Bob menu", "Bob click 21"),
            "21 LIME_CONCRETE Accept Request | Incoming from: Alice | Click to accept.",
            "[teleport Alice] world 5.0, 70.0, 5.0", "[Alice] Bob accepted your teleport request.");

        // Carol's picker leaves her own name out, so slot 11 is Bob. Slot 23 then cancels that
        // outgoing request.
        run("Carol /hub", "Carol click 15", "Carol click 19", "Carol click 11");
        assertShows(run("Carol menu", "Carol click 23"),
            "23 ORANGE_CONCRETE Cancel Outgoing | Outgoing to: Bob | Click to cancel.",
            "[Carol] Teleport request cancelled.", "[Bob] Carol cancelled the teleport request.");

        // Bob sends a request to Carol from slot 11 of his picker, and Carol denies it with slot
        // 22.
        run("Bob click 19", "Bob click 11");
        assertShows(run("Carol click 22"), "[Carol] Teleport request denied.", "[Bob] Carol denied the teleport request.");

        // Bob turns requests off with slot 24. The status tile follows, and Alice's next request
        // to him is refused.
        assertShows(run("Bob click 24", "Bob menu"), "[Bob] Teleport requests disabled.",
            "24 TRIPWIRE_HOOK Requests Toggle | Current: Disabled", "| Requests: Disabled |");
        assertShows(run("Alice click 19", "Alice click 10"), "[Alice] Bob is not accepting teleport requests.");
    }

    @Test
    void pickerListsOthersSortedInPagesAndSends() throws Exception {
        start(NO_AUTO_OPEN, null);
        run("join Me", "join amy", "join Bea");
        joinNumbered(20);
        // The picker leaves out the viewer and sorts names without regard to case. That puts amy,
        // Bea and P01 to P19 on page one, 21 of the 22 players.
        String first = run("Me /hub", "Me click 15", "Me click 19", "Me menu");
        assertShows(first, "[menu Me] Select Player for TPA\n",
            "10 PLAYER_HEAD amy | Send teleport request. | Requests: Enabled | Click to send request.",
            "11 PLAYER_HEAD Bea", "12 PLAYER_HEAD P01", "34 PLAYER_HEAD P19",
            "48 PAPER Page 1/2 | Players 1-21 of 22 | Use arrows to switch pages.", "52 ARROW Next Page | Go to page 2");
        // The first page has no previous arrow.
        assertFalse(first.contains("46 ARROW") || first.contains("PLAYER_HEAD Me"), first);

        String second = run("Me click 52", "Me menu");
        assertShows(second, "10 PLAYER_HEAD P20", "48 PAPER Page 2/2 | Players 22-22 of 22", "46 ARROW Prev Page | Go to page 1");
        // The last page holds only P20 and has no next arrow.
        assertFalse(second.contains("11 PLAYER_HEAD") || second.contains("52 ARROW"), second);
        assertShows(run("Me click 46", "Me menu"), "Page 1/2", "10 PLAYER_HEAD amy");

        // The slot 20 picker asks the chosen player over, and the teleport menu comes back.
        assertShows(run("Me click 45", "Me click 20", "Me menu"), "[menu Me] Select Player for TPA Here",
            "10 PLAYER_HEAD amy | Ask this player to teleport to you.");
        // A request sent from the slot 20 picker returns to the teleport menu, which now shows the
        // outgoing request.
        assertShows(run("Me click 10", "Me menu"), "[Me] Teleport request sent to amy.",
            "[amy] Me asks you to teleport to them.", "[menu Me] Player Teleport", "Outgoing to: amy");
    }

    @Test
    void stalePickerShowsLastPageAndReportsLeftPlayers() throws Exception {
        start(NO_AUTO_OPEN, null);
        run("join Me");
        joinNumbered(23);
        // The picker was drawn with 23 other players across two pages, and two of them then leave.
        run("Me /hub", "Me click 15", "Me click 19", "quit P23", "quit P22");
        // Clicking next on a page that no longer exists clamps to the last page, which is now 1/1
        // with 21 players.
        assertShows(run("Me click 52", "Me menu"), "48 PAPER Page 1/1 | Players 1-21 of 21");

        run("join P22", "join P23", "Me click 45", "Me click 19", "Me click 52", "quit P23");
        // P23 left page 2 after it was drawn. Clicking P23's slot reports that the player is gone
        // and redraws page 2 with P22 alone.
        assertShows(run("Me click 11", "Me menu"), "[Me] That player is no longer online.",
            "48 PAPER Page 2/2 | Players 22-22 of 22", "10 PLAYER_HEAD P22");
        // Once P22 leaves too, the old page 2 no longer exists, so the redraw falls back to page
        // 1/1, which ends with P21 at slot 34.
        assertShows(run("quit P22", "Me click 10", "Me menu"), "[Me] That player is no longer online.",
            "[menu Me] Select Player for TPA", "48 PAPER Page 1/1 | Players 1-21 of 21", "34 PLAYER_HEAD P21");
    }
}

/*
 * Drives the hub's Skills menu, Stats button and News tile and viewer through console lines
 * against an in-process server. Skills come from an optional registry in the config and XP from
 * the player data. News entries come from the hub's config, and missing titles, tags and lines
 * fall back to defaults.
 */
package com.cyvivik.hub;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/** The Skills menu, the Stats button and the News tile and viewer of the hub. */
class NewsAndSkillsTest extends HubServer {
    /**
     * The expected text must be followed by a newline, so it has to end a printed line. For
     * example, "Level: 2" would not match a line that ends in "(Max)".
     */
    private static void assertLines(String printed, String... lines) {
        for (String line : lines) assertTrue(printed.contains(line + "\n"), line + "\n---\n" + printed);
    }

    @Test
    void skillsMenuSortsRegisteredSkillsWithProgressAndPages() throws Exception {
        // Nineteen unknown skills after the named ones make a second page.
        String fillers = IntStream.rangeClosed(101, 119)
            .mapToObj(i -> "  - {id: f" + i + ", name: Zz" + i + "}\n").collect(Collectors.joining());
        // The 19 fillers plus three named skills make 22. Sorted by name without regard to case,
        // they fill 21 slots on page one, running from Combat Strength to Zz118 at slot 34.
        start(NO_AUTO_OPEN + "skills:\n" + fillers + """
              - {id: wc, name: woodcutting}
              - {id: d, name: Defence, max_level: 2}
              - {id: cs, name: Combat Strength}
            """, "Alice:\n  xp: {cs: 750, d: 300}\n");
        String first = run("join Alice", "Alice /hub", "Alice click 29", "Alice menu");
        // At 750 XP, Combat Strength is level 3. Levels cost 100, 200, 300 and then 400 XP, so
        // level 3 starts at 600, and the skill is 150 into a 400 step. 150 out of 400 is 37.5%,
        // shown as 38%. Defence reaches level 2 at 300 XP, its max_level, so it shows "(Max)".
        assertLines(first, "[menu Alice] Skills",
            "10 IRON_SWORD Combat Strength | Level: 3 | Progress: 150/400 XP | To next: 38%",
            "11 SHIELD Defence | Level: 2 (Max)",
            "12 IRON_AXE woodcutting | Level: 0 | Progress: 0/100 XP | To next: 0%",
            "34 ENCHANTED_BOOK Zz118 | Level: 0 | Progress: 0/100 XP | To next: 0%",
            "48 PAPER Page 1/2 | Skills 1-21 of 22 | Use arrows to switch pages.",
            "52 ARROW Next Page | Go to page 2");
        // The next arrow on slot 52 leads to page 2, which holds only Zz119 and shows a previous
        // arrow on slot 46.
        assertLines(run("Alice click 52", "Alice menu"),
            "10 ENCHANTED_BOOK Zz119 | Level: 0 | Progress: 0/100 XP | To next: 0%",
            "46 ARROW Prev Page | Go to page 1",
            "48 PAPER Page 2/2 | Skills 22-22 of 22 | Use arrows to switch pages.");
    }

    @Test
    void skillsMenuWithoutRegistryShowsOnlyCombat() throws Exception {
        start(NO_AUTO_OPEN, "Alice:\n  xp: {combat: 750}\n");
        // With no skills list in the config, only combat is shown, at the centre slot 22, using
        // the same XP curve.
        String menu = run("join Alice", "Alice /hub", "Alice click 29", "Alice menu");
        assertLines(menu, "[menu Alice] Skills",
            "22 IRON_SWORD Combat | Level: 3 | Progress: 150/400 XP | To next: 38%",
            "45 ARROW Back | Return to Hub");
        // The line count makes sure that no other tiles appear.
        assertTrue(menu.split("\n").length == 4, menu);
    }

    @Test
    void statsButtonSendsThePlayersStats() throws Exception {
        start(NO_AUTO_OPEN, "Alice:\n  stats: {kills: 5}\n");
        // Slot 33 sends the player's stats as chat lines, not as a menu.
        assertLines(run("join Alice", "Alice /hub", "Alice click 33"), "[Alice] Stats for Alice:", "[Alice] kills: 5");
    }

    @Test
    void newsViewerPagesEntriesWithFallbackTitlesAndTagIcons() throws Exception {
        // The 60-character title is over the limit and gets cut, while 48 characters is exactly at
        // the limit and stays whole.
        String long60 = "T".repeat(60), exact48 = "F".repeat(48);
        start(NO_AUTO_OPEN + """
              news:
                entries_per_page: 2
                entries:
                  - {title: %s, tag: event fix, lines: [a, b, c, d, e]}
                  - {date: spring, tag: maintenance fix}
                  - {category: balance fix}
                  - {title: %s, tag: Fix}
                  - {lines: x}
            """.formatted(long60, exact48), null);
        // The cut keeps 47 characters and adds an ellipsis, which is 48 in all.
        String cut = "T".repeat(47) + "\u2026";
        assertLines(run("join Alice", "Alice /hub", "Alice menu"),
            "31 PAPER News | Read the latest server updates. | Latest: " + cut + " | Click to view.");
        // Only three detail lines are shown, and the rest become "+2 more". A missing title is
        // built from the date, and a missing date shows N/A.
        assertLines(run("Alice click 31", "Alice menu"), "[menu Alice] Server Updates",
            "10 FIREWORK_STAR " + cut + " | Date: N/A | Tag: event fix | a | b | c | +2 more line(s) | Entry #1",
            "11 ANVIL Update spring | Date: spring | Tag: maintenance fix | No details provided. | Entry #2",
            "48 PAPER Page 1/3 | Entries 1-2 of 5 | Use arrows to switch pages.");
        // A title missing with no date is built from the category. The icon follows the tag, and
        // "Fix" alone gives the anvil's alternative.
        assertLines(run("Alice click 52", "Alice menu"),
            "10 NETHER_STAR balance fix Update | Date: N/A | Tag: balance fix | No details provided. | Entry #3",
            "11 IRON_AXE " + exact48 + " | Date: N/A | Tag: Fix | No details provided. | Entry #4");
        // With no title, date or tag, the entry falls back to "Server Update" and "General", and a
        // single string for lines becomes one line.
        assertLines(run("Alice click 52", "Alice menu"),
            "10 WRITABLE_BOOK Server Update | Date: N/A | Tag: General | x | Entry #5",
            "48 PAPER Page 3/3 | Entries 5-5 of 5 | Use arrows to switch pages.");
    }

    @Test
    void newsDisabledRefusesTheViewer() throws Exception {
        // The indented news map sits under login_hub. With it disabled, the tile becomes a
        // barrier, and a click leaves the Login Hub open.
        start(NO_AUTO_OPEN + "  news: {enabled: false, entries: [{title: Hi}]}\n", null);
        String printed = run("join Alice", "Alice /hub", "Alice click 31", "Alice menu");
        assertLines(printed, "31 BARRIER News | Read the latest server updates. | Status: Unavailable",
            "[Alice] Server updates viewer is disabled.", "[menu Alice] Login Hub");
    }

    @Test
    void newsWithOnlyEmptyEntriesShowsNoUpdates() throws Exception {
        // An entry with no fields counts as no entry, so both the tile and the viewer report no
        // updates.
        start(NO_AUTO_OPEN + "  news: {entries: [{}]}\n", null);
        assertLines(run("join Alice", "Alice /hub", "Alice menu"),
            "31 PAPER News | Read the latest server updates. | Status: No updates yet");
        assertLines(run("Alice click 31", "Alice menu"), "[menu Alice] Server Updates",
            "22 BOOK No Updates Yet | Status: No entries | Add login_hub.news.entries");
    }
}

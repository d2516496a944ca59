/*
 * Checks the hub plug-in's start-up and shutdown, the /hub command and its alias, the tagged
 * compass, and auto-open on join, using an in-process server. The start log shows the enable
 * order, and console lines show who gets which menu and message.
 */
package com.cyvivik.hub;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Start and stop, the /hub command, the hub compass and the auto-open on join. */
class RunestoneHubTest extends HubServer {
    @Test
    void enablesAfterCoreAndDisablesCleanly() throws Exception {
        String log = start(NO_AUTO_OPEN, null);
        // RunestoneHub depends on RunestoneCore, so it enables second.
        int coreEnabled = log.indexOf("INFO [RunestoneCore] RunestoneCore stand-in enabled.");
        assertTrue(coreEnabled >= 0 && coreEnabled < log.indexOf("INFO [RunestoneHub] Initializing Login Hub module..."), log);
        assertTrue(log.contains("INFO [RunestoneHub] Login Hub module enabled."), log);
        assertNotNull(RunestoneHub.getInstance());
        // Registering the executor on "hub" also covers "loginhub", because the alias resolves to
        // the same command.
        assertSame(server.getCommand("hub").getExecutor(), server.getCommand("loginhub").getExecutor());
        assertNotNull(server.getCommand("hub").getExecutor());
        // Using the hub-compass item opens the Login Hub.
        assertTrue(run("join Alice", "Alice use hub-compass", "Alice menu").contains("[menu Alice] Login Hub"));

        // Stopping through the console disables the plug-in, which clears the static instance.
        server.handle("stop");
        assertNull(RunestoneHub.getInstance());
    }

    @Test
    void hubCommandOpensForPlayersAndAdmins() throws Exception {
        start(NO_AUTO_OPEN, null);
        assertTrue(run("join Alice", "Alice /hub", "Alice menu").contains("[menu Alice] Login Hub"));
        assertTrue(run("Alice click 49", "Alice /loginhub", "Alice menu").contains("[menu Alice] Login Hub"));

        // The "-runestonecore.hub.use" join argument removes the use permission, so Bob's own /hub
        // is refused and nothing opens.
        String refused = run("join Bob -runestonecore.hub.use", "Bob /hub", "Bob menu");
        assertTrue(refused.contains("[Bob] You do not have permission to use this command."), refused);
        assertTrue(refused.contains("[menu Bob] none"), refused);
        // Carol has no admin permission, so naming Bob sends her the refusal and leaves his hub
        // closed.
        assertTrue(run("join Carol", "Carol /hub Bob", "Bob menu").contains("[menu Bob] none"));

        // The console holds the admin permission and opens Bob's hub, then gets a confirmation.
        String opened = run("console /hub Bob", "Bob menu");
        assertTrue(opened.contains("[console] Opened the Login Hub for Bob."), opened);
        assertTrue(opened.contains("[menu Bob] Login Hub"), opened);
        assertTrue(run("console /hub Nobody").contains("[console] Player not found or offline: Nobody"));
        // The console without a name gets the usage line, where the escaped "<player>" prints
        // literally.
        assertTrue(run("console /hub").contains("[console] Usage: /hub <player>"));
    }

    @Test
    void taggedCompassOpensOncePerCooldown() throws Exception {
        start(NO_AUTO_OPEN, null);
        run("join Alice", "Alice /hub", "Alice click 49");
        // A plain compass does nothing; only the tagged one opens the hub.
        assertTrue(run("Alice use compass", "Alice menu").contains("[menu Alice] none"));
        assertTrue(run("Alice use hub-compass", "Alice menu").contains("[menu Alice] Login Hub"));
        // A second use right after the first falls inside the cooldown and opens nothing, while
        // the use after a 250 ms sleep opens the hub again.
        assertTrue(run("Alice click 49", "Alice use hub-compass", "Alice menu").contains("[menu Alice] none"));
        assertTrue(run("sleep 250", "Alice use hub-compass", "Alice menu").contains("[menu Alice] Login Hub"));
    }

    @Test
    void autoOpensTwentyTicksAfterTheDataLoads() throws Exception {
        start("", "Bob:\n  toggles:\n    login_hub.auto_open: false\n");
        // An empty config leaves auto-open on. After 19 ticks the hub is still closed, and it is
        // open by the next console line.
        assertTrue(run("join Alice", "tick 19", "Alice menu").contains("[menu Alice] none"));
        assertTrue(run("Alice menu").contains("[menu Alice] Login Hub"));

        // Bob's saved toggle turns auto-open off for him alone.
        assertTrue(run("join Bob", "tick 30", "Bob menu").contains("[menu Bob] none"));
        // A menu opened before the delay ends stays in front.
        assertTrue(run("join Carol", "Carol /hub", "Carol click 24", "tick 30", "Carol menu").contains("[menu Carol] Market & Services"));
    }

    @Test
    void autoOpenOffInConfig() throws Exception {
        start(NO_AUTO_OPEN, null);
        // The config setting turns auto-open off for every player.
        assertFalse(run("join Alice", "tick 30", "Alice menu").contains("Login Hub"));
    }
}

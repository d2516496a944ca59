package com.cyvivik.hub;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the stand-in server in-process, loading RunestoneCore's stand-in and this plug-in from their
 * plugin.yml, with config.yml and players.yml written into a temporary server folder.
 */
public abstract class HubServer {
    /** Config that keeps the hub from opening on join. */
    protected static final String NO_AUTO_OPEN = "login_hub:\n  auto_open_on_join: false\n";

    @TempDir
    protected Path folder;
    protected Server server;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    protected Path coreFile(String name) {
        return folder.resolve("plugins/RunestoneCore/" + name);
    }

    /** Writes the core's config.yml and players.yml (null leaves it out), then starts. */
    protected String start(String config, String players) throws Exception {
        Files.createDirectories(coreFile(""));
        Files.writeString(coreFile("config.yml"), config);
        if (players != null) Files.writeString(coreFile("players.yml"), players);
        output.reset();
        server = new Server(folder.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
        server.start();
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Plays console lines and returns what they printed, which holds no error. */
    protected String run(String... lines) {
        output.reset();
        for (String line : lines) server.handle(line);
        String printed = output.toString(StandardCharsets.UTF_8);
        assertFalse(printed.contains("ERROR"), printed);
        return printed;
    }

    /** Asserts that the printed text holds each part. */
    protected static void assertShows(String printed, String... parts) {
        for (String part : parts) assertTrue(printed.contains(part), part + " in:\n" + printed);
    }

    @AfterEach
    void stopServer() {
        if (server != null) server.stop();
    }
}

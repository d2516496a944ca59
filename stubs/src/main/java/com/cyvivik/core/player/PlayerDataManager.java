// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.player;

import com.cyvivik.core.RunestoneCore;
import com.cyvivik.core.config.CoreConfig;

import java.io.File;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads a player's data from players.yml (keyed by name) a tick after they join, and writes
 * it back when asked, and on quit and disable when it has unsaved changes.
 */
public final class PlayerDataManager {
    private static final Map<String, Object> ENTRIES = new LinkedHashMap<>();
    private static final Map<UUID, CorePlayer> LOADED = new HashMap<>();
    private static final Map<UUID, List<Consumer<CorePlayer>>> WAITING = new HashMap<>();
    private static final Set<UUID> DIRTY = new HashSet<>();
    private static File file;

    private PlayerDataManager() {}

    /** Forgets all players and reads the file. Returns its entries by name, which stay in use. */
    public static Map<String, Object> reset(File playersFile) {
        LOADED.clear();
        WAITING.clear();
        DIRTY.clear();
        ENTRIES.clear();
        file = playersFile;
        ENTRIES.putAll(CoreConfig.readYaml(file));
        return ENTRIES;
    }

    /** The player's data, or null until it has loaded. */
    public static CorePlayer get(UUID playerId) {
        return LOADED.get(playerId);
    }

    /** Runs the callback with the player's data now if loaded, else once it loads. */
    public static void whenLoaded(UUID playerId, Consumer<CorePlayer> callback) {
        CorePlayer core = LOADED.get(playerId);
        if (core != null) callback.accept(core);
        else WAITING.computeIfAbsent(playerId, id -> new ArrayList<>()).add(callback);
    }

    public static void markDirty(UUID playerId) {
        DIRTY.add(playerId);
    }

    /** Writes the player's entry into players.yml, keeping the other entries. A failure completes exceptionally. */
    public static CompletableFuture<Void> saveNow(UUID playerId) {
        try {
            CorePlayer core = LOADED.get(playerId);
            Map<String, Object> all = CoreConfig.readYaml(file);
            all.put(core.name, core.entry);
            DumperOptions options = new DumperOptions();
            options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
            try (Writer out = Files.newBufferedWriter(file.toPath())) {
                new Yaml(options).dump(all, out);
            }
            DIRTY.remove(playerId);
            return CompletableFuture.completedFuture(null);
        } catch (Exception e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    /** Saves every player with unsaved changes. */
    public static void saveAll() {
        List.copyOf(DIRTY).forEach(PlayerDataManager::save);
    }

    private static void save(UUID playerId) {
        saveNow(playerId).exceptionally(e -> {
            RunestoneCore.getInstance().getLogger().warning("Could not save " + playerId + ": " + e);
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    private static void load(Player player) {
        if (!player.isOnline()) return;
        Map<String, Object> entry = (Map<String, Object>) ENTRIES.computeIfAbsent(player.getName(), name -> new LinkedHashMap<>());
        entry.putIfAbsent("wallet", CoreConfig.getDouble("economy.starting_balance", 0.0));
        CorePlayer core = new CorePlayer(player.getUniqueId(), player.getName(), entry);
        LOADED.put(core.id, core);
        List<Consumer<CorePlayer>> waiting = WAITING.remove(core.id);
        if (waiting != null) waiting.forEach(callback -> callback.accept(core));
    }

    /** Loads a joining player's data on the next tick, as if read in the background; saves and unloads on quit. */
    public static final class Events implements Listener {
        @EventHandler(priority = EventPriority.LOWEST)
        public void onJoin(PlayerJoinEvent event) {
            Bukkit.getScheduler().runTask(RunestoneCore.getInstance(), () -> load(event.getPlayer()));
        }

        @EventHandler(priority = EventPriority.MONITOR)
        public void onQuit(PlayerQuitEvent event) {
            UUID playerId = event.getPlayer().getUniqueId();
            if (DIRTY.remove(playerId)) save(playerId);
            LOADED.remove(playerId);
            WAITING.remove(playerId);
        }
    }
}

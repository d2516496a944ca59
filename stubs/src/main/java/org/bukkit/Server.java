// Stand-in for a Paper server, for building and trying RunestoneHub without one. It is no game
// server: it loads the plug-ins whose plugin.yml is on the classpath and lets a person act as
// players with console lines (see the README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final Map<UUID, String> seenNames = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final List<JavaPlugin> enabled = new ArrayList<>();
    private final Location spawn = new Location("world", 0.5, 64.0, 0.5);
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "console";
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(Component message) {
            print("[console] " + plain(message));
        }
    };
    private boolean stopped;

    /** Reads console lines from standard input until `stop` or the end of input. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "."), System.out);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.handle(line)) {
            // Each line is handled, then one tick runs.
        }
        server.stop();
    }

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Loads every plugin.yml on the classpath and enables the plug-ins in depend order. */
    public void start() throws IOException, ReflectiveOperationException {
        Map<String, Map<String, Object>> pending = new LinkedHashMap<>();
        // Plug-ins come from every plugin.yml the class loader finds, not from jar files in a
        // plugins folder as on Paper.
        for (URL url : Collections.list(Server.class.getClassLoader().getResources("plugin.yml"))) {
            try (InputStream in = url.openStream()) {
                Map<String, Object> description = new Yaml().load(in);
                pending.put((String) description.get("name"), description);
            }
        }
        Set<String> names = new HashSet<>();
        while (!pending.isEmpty()) {
            // Only depend is read here. Paper also orders loading by softdepend and loadbefore,
            // which are ignored, so such plug-ins enable in the order their plugin.yml was found.
            Map<String, Object> next = pending.values().stream()
                .filter(description -> names.containsAll(listOf(description.get("depend"))))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("Missing dependency of " + pending.keySet()));
            String name = (String) next.get("name");
            pending.remove(name);
            enable(name, next);
            names.add(name);
        }
    }

    private void enable(String name, Map<String, Object> description) throws ReflectiveOperationException {
        if (description.get("commands") instanceof Map<?, ?> declared) {
            declared.forEach((command, options) -> {
                PluginCommand pluginCommand = new PluginCommand(String.valueOf(command));
                commands.put(pluginCommand.getName(), pluginCommand);
                if (options instanceof Map<?, ?> map) {
                    for (Object alias : listOf(map.get("aliases"))) commands.put(String.valueOf(alias), pluginCommand);
                }
            });
        }
        if (description.get("permissions") instanceof Map<?, ?> declared) {
            declared.forEach((node, options) -> {
                // Only default: true is read here. Bukkit also knows op and not op defaults, and
                // treats a missing default as op.
                if (options instanceof Map<?, ?> map && "true".equals(String.valueOf(map.get("default")))) {
                    defaultPermissions.add(String.valueOf(node));
                }
            });
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, Server.class.getClassLoader())
            .getDeclaredConstructor().newInstance();
        File dataFolder = new File(folder, "plugins/" + name);
        dataFolder.mkdirs();
        plugin.init(this, name, dataFolder, logger(name));
        plugin.onEnable();
        enabled.add(plugin);
    }

    private static List<?> listOf(Object value) {
        return value instanceof List<?> list ? list : List.of();
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print(record.getLevel() + " [" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        });
        return logger;
    }

    /** Disables the plug-ins, the last enabled first. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        for (int i = enabled.size() - 1; i >= 0; i--) {
            enabled.get(i).onDisable();
        }
    }

    /**
     * Handles one console line, then runs one tick. Returns false after `stop`. A line that
     * fails prints an error and the server goes on.
     */
    public boolean handle(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> {}
                case "stop" -> {
                    stop();
                    return false;
                }
                case "join" -> join(words);
                case "quit" -> quit(player(words[1]));
                case "tick" -> {
                    // This line's own tick is the last of the n.
                    int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                    for (int i = 1; i < count; i++) scheduler.tick();
                }
                case "sleep" -> Thread.sleep(Long.parseLong(words[1]));
                case "console" -> dispatchCommand(console, rest(line, 1));
                default -> act(player(words[0]), words, line);
            }
        } catch (Exception e) {
            print("ERROR " + line + ": " + e);
            e.printStackTrace();
        }
        // Scheduler ticks run once per console line, or n times for a tick line, rather than
        // twenty times a second as on Paper.
        scheduler.tick();
        return true;
    }

    private void act(Player player, String[] words, String line) {
        String verb = words.length > 1 ? words[1] : "";
        if (verb.startsWith("/")) {
            player.performCommand(rest(line, 1));
        } else if (verb.equals("say")) {
            String text = rest(line, 2);
            Set<Audience> viewers = new HashSet<>(online.values());
            // The event is called on the console thread rather than asynchronously. The line sent
            // below is built from the typed text, while Paper renders each viewer's line from the
            // event's message and renderer.
            AsyncChatEvent event = new AsyncChatEvent(player, viewers, Component.text(text));
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                viewers.forEach(viewer -> viewer.sendMessage(Component.text(player.getName() + ": " + text)));
            }
        } else if (verb.equals("click")) {
            Inventory menu = player.getOpenInventory().getTopInventory();
            if (menu.getType() == InventoryType.CRAFTING) throw new IllegalStateException(player.getName() + " has no menu open");
            pluginManager.callEvent(new InventoryClickEvent(player, menu, Integer.parseInt(words[2])));
        } else if (verb.equals("use") && (words[2].equals("compass") || words[2].equals("hub-compass"))) {
            ItemStack compass = new ItemStack(Material.RECOVERY_COMPASS);
            if (words[2].equals("hub-compass")) {
                ItemMeta meta = compass.getItemMeta();
                meta.getPersistentDataContainer().set(new NamespacedKey("runestonecore", "starter_hub_compass"), PersistentDataType.BYTE, (byte) 1);
                compass.setItemMeta(meta);
            }
            pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, compass));
        } else if (verb.equals("move")) {
            // No move event is called for this step, unlike Paper, which calls PlayerMoveEvent
            // when a player moves.
            player.setLocation(new Location(player.getLocation().world(),
                Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
        } else if (verb.equals("menu")) {
            printMenu(player);
        } else {
            throw new IllegalArgumentException("unknown line");
        }
    }

    private void join(String[] words) {
        String name = words[1];
        if (getPlayer(name) != null) throw new IllegalStateException(name + " is already online");
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        boolean op = words.length > 2 && words[2].equals("op");
        Player player = new Player(this, id, name, op, spawn);
        for (int i = op ? 3 : 2; i < words.length; i++) player.setPermission(words[i]);
        online.put(id, player);
        seenNames.put(id, name);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player.getUniqueId());
        player.setOffline();
    }

    private void printMenu(Player player) {
        Inventory menu = player.getOpenInventory().getTopInventory();
        String prefix = "[menu " + player.getName() + "] ";
        if (menu.getType() == InventoryType.CRAFTING) {
            print(prefix + "none");
            return;
        }
        print(prefix + plain(menu.getTitle()));
        for (int slot = 0; slot < menu.getSize(); slot++) {
            ItemStack item = menu.getItem(slot);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            StringBuilder row = new StringBuilder(slot + " " + item.getType() + " " + plain(meta.displayName()));
            if (meta.lore() != null) meta.lore().forEach(lore -> row.append(" | ").append(plain(lore)));
            print(row.toString());
        }
    }

    private Player player(String name) {
        Player player = getPlayer(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private static String rest(String line, int skipWords) {
        return line.trim().split("\\s+", skipWords + 1)[skipWords];
    }

    private static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }

    public synchronized void print(String text) {
        out.println(text);
    }

    /** Runs a command line, with or without its leading slash, as the sender. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        // A declared command with no executor answers Unknown command here, whereas Bukkit's
        // PluginCommand falls back to its owning plug-in's onCommand.
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage(Component.text("Unknown command."));
            return false;
        }
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        // The permission and usage from plugin.yml are not used here. Bukkit checks the command's
        // permission first and sends its usage when the executor returns false.
        return command.getExecutor().onCommand(sender, command, words[0], args);
    }

    public boolean isDefaultPermission(String node) {
        return defaultPermissions.contains(node);
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Location getSpawnLocation() {
        return spawn;
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    public Player getPlayer(UUID id) {
        return online.get(id);
    }

    public Player getPlayer(String name) {
        // Matches the whole name, ignoring case. Bukkit's getPlayer(String) also matches a name
        // that starts with the given text.
        return online.values().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** The online player, else an offline one whose name is null unless they were seen here. */
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = online.get(id);
        return player != null ? player : new OfflinePlayer(id, seenNames.get(id));
    }
}

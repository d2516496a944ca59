// Stand-in for the Paper API, for building and trying RunestoneHub without a server.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * An online player, acted by console lines. Messages and teleports are printed to the console.
 */
public class Player extends OfflinePlayer implements CommandSender {
    private static final Inventory OWN_INVENTORY = new Inventory(InventoryType.CRAFTING, 0, Component.empty());

    private final Server server;
    private final boolean op;
    private final Set<String> granted = new HashSet<>();
    private final Set<String> denied = new HashSet<>();
    private Location location;
    private Inventory openMenu;
    private boolean online = true;

    public Player(Server server, UUID id, String name, boolean op, Location location) {
        super(id, name);
        this.server = server;
        this.op = op;
        this.location = location;
    }

    /** Grants the node, or denies it when it starts with "-". */
    public void setPermission(String node) {
        if (node.startsWith("-")) denied.add(node.substring(1));
        else granted.add(node);
    }

    /** An op holds every node; others hold the ones granted and the server's defaults. */
    @Override
    public boolean hasPermission(String node) {
        if (op) return true;
        if (denied.contains(node)) return false;
        return granted.contains(node) || server.isDefaultPermission(node);
    }

    public boolean isOnline() {
        return online;
    }

    public void setOffline() {
        online = false;
        openMenu = null;
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[" + getName() + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    public boolean performCommand(String commandLine) {
        return server.dispatchCommand(this, commandLine);
    }

    public InventoryView getOpenInventory() {
        return new InventoryView(openMenu == null ? OWN_INVENTORY : openMenu);
    }

    public void openInventory(Inventory menu) {
        openMenu = menu;
    }

    public void closeInventory() {
        openMenu = null;
    }

    public Location getLocation() {
        return location;
    }

    /** Walks to the location without a teleport. */
    public void setLocation(Location location) {
        this.location = location;
    }

    public void teleport(Location target) {
        location = target;
        server.print("[teleport " + getName() + "] " + target.world() + " " + target.x() + ", " + target.y() + ", " + target.z());
    }
}

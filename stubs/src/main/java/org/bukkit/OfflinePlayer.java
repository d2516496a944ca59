// Stand-in for the Paper API, for building and trying RunestoneHub without a server.
package org.bukkit;

import java.util.UUID;

/** A player known by id. The name is null for a player the server has never seen. */
public class OfflinePlayer {
    private final UUID id;
    private final String name;

    public OfflinePlayer(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getUniqueId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

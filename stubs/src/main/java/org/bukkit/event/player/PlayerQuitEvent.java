// Stand-in for the Paper API, for building and trying RunestoneHub without a server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A player left the server. */
public class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(Player player) {
        super(player);
    }
}

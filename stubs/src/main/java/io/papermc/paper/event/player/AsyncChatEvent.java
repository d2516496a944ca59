// Stand-in for the Paper API, for building and trying RunestoneHub without a server.
package io.papermc.paper.event.player;

import java.util.Set;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

/** A player chatted. Unless cancelled, every viewer left in the set receives the message. */
public class AsyncChatEvent extends PlayerEvent {
    private final Set<Audience> viewers;
    private final Component message;

    public AsyncChatEvent(Player player, Set<Audience> viewers, Component message) {
        super(player);
        this.viewers = viewers;
        this.message = message;
    }

    public Set<Audience> viewers() {
        return viewers;
    }

    public Component message() {
        return message;
    }
}

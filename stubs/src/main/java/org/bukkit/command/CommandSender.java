// Stand-in for the Paper API, for building and trying RunestoneHub without a server.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/** Who runs a command: a player or the console. */
public interface CommandSender extends Audience {
    String getName();

    boolean hasPermission(String permission);
}

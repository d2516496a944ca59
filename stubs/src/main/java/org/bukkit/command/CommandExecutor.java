// Stand-in for the Paper API, for building and trying RunestoneHub without a server.
package org.bukkit.command;

/** Runs a command. */
public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}

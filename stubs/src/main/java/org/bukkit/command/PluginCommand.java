// Stand-in for the Paper API, for building and trying RunestoneHub without a server.
package org.bukkit.command;

/** A command that a plugin.yml declares; it does nothing until an executor is set. */
public class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }
}

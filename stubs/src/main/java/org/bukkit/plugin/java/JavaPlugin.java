// Stand-in for the Paper API, for building and trying RunestoneHub without a server.
package org.bukkit.plugin.java;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

/** The base of a plug-in's main class. */
public abstract class JavaPlugin extends Plugin {
    public void onEnable() {}

    public void onDisable() {}

    /** A command declared in a plugin.yml, or null. */
    public PluginCommand getCommand(String name) {
        return getServer().getCommand(name);
    }
}

// Stand-in for the Paper API, for building and trying RunestoneHub without a server.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

/** A loaded plug-in: its name, logger, data folder and server. */
public abstract class Plugin {
    private Server server;
    private String name;
    private File dataFolder;
    private Logger logger;

    /** Called by the server before onEnable. */
    public final void init(Server server, String name, File dataFolder, Logger logger) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.logger = logger;
    }

    public String getName() {
        return name;
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }
}

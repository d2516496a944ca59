package com.cyvivik.hub;

import com.cyvivik.hub.commands.HubCommandRegistrar;
import com.cyvivik.hub.listener.HubItemListener;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Login Hub Module entry point. Registers the hub commands and the
 * {@link com.cyvivik.hub.listener.HubItemListener} (compass item use, join auto-open).
 */
public final class RunestoneHub extends JavaPlugin {

    private static RunestoneHub instance;

    @Override
    public void onEnable() {
        // Set first so the command registrar and listener created below can already reach the
        // plugin through getInstance.
        instance = this;
        getLogger().info("Initializing Login Hub module...");

        new HubCommandRegistrar(this).register();
        getServer().getPluginManager().registerEvents(new HubItemListener(), this);

        getLogger().info("Login Hub module enabled.");
    }

    @Override
    public void onDisable() {
        getLogger().info("Disabling Login Hub module...");
        // Cleared on disable, so getInstance returns null once the plugin is disabled.
        instance = null;
    }

    public static RunestoneHub getInstance() {
        return instance;
    }
}

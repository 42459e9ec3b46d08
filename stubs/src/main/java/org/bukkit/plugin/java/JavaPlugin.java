package org.bukkit.plugin.java;

import java.util.logging.Logger;

import org.bukkit.Server;

/**
 * Stand-in for Bukkit's JavaPlugin: the class that plugin.yml names as main, handed its server and logger.
 */
public abstract class JavaPlugin {

    private Server server;
    private Logger logger;

    public final void init(Server server, Logger logger) {
        this.server = server;
        this.logger = logger;
    }

    public abstract void onEnable();

    public abstract void onDisable();

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }
}

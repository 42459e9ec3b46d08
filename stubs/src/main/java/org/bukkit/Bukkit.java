package org.bukkit;

/**
 * Stand-in for Bukkit's static access point: the server that is running.
 */
public final class Bukkit {

    /**
     * Each new Server replaces this; Bukkit refuses to set a second.
     */
    static Server server;

    public static Server getServer() {
        return server;
    }
}

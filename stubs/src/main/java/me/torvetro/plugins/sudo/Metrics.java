package me.torvetro.plugins.sudo;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for MCStats' Metrics, whose server is gone: it sends nothing.
 */
public class Metrics {

    public Metrics(JavaPlugin plugin) throws IOException {
    }

    public void start() {
    }
}

package org.bukkit.event;

/**
 * Stand-in for Bukkit's Listener: a class whose @EventHandler methods the server calls.
 */
public interface Listener {
}

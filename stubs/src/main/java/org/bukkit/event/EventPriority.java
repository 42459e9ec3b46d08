package org.bukkit.event;

/**
 * Stand-in for Bukkit's EventPriority: handlers are called from the first to the last.
 */
public enum EventPriority {

    LOW,
    HIGHEST
}

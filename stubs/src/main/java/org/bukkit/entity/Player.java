package org.bukkit.entity;

import org.bukkit.command.CommandSender;

/**
 * Stand-in for Bukkit's Player: a name that chats, runs commands and is told things.
 */
public class Player extends CommandSender {

    public Player(String name) {
        super(name);
    }

    public String getDisplayName() {
        return getName();
    }

    /**
     * With no permissions plug-in, an operator holds every node and nobody else holds any.
     */
    public boolean hasPermission(String node) {
        // Bukkit throws on a null node.
        return isOp();
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[to " + getName() + "] " + message);
    }
}

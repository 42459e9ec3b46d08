package org.bukkit.command;

import org.bukkit.Bukkit;

/**
 * Stand-in for Bukkit's CommandSender: whoever runs a command. As it is, the server's console.
 */
public class CommandSender {

    private final String name;

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isOp() {
        return Bukkit.getServer().isOp(this);
    }

    public void sendMessage(String message) {
        System.out.println("[console] " + message);
    }
}

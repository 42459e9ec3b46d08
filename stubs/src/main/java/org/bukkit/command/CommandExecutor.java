package org.bukkit.command;

/**
 * Stand-in for Bukkit's CommandExecutor: runs a command; false shows its usage.
 */
public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command cmd, String label, String[] args);
}

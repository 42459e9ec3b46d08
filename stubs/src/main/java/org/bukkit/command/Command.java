package org.bukkit.command;

/**
 * Stand-in for Bukkit's plug-in command: its usage from plugin.yml and its executor.
 */
public class Command {

    private final String usage;
    private CommandExecutor executor;

    public Command(String usage) {
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /**
     * Runs the command for its sender; an executor that answers false shows the usage.
     */
    public void execute(CommandSender sender, String label, String[] args) {
        if (!executor.onCommand(sender, this, label, args)) {
            // Bukkit would replace <command> with the label.
            sender.sendMessage(usage);
        }
    }
}

package me.torvetro.plugins.Sudo.cmds;

import java.util.logging.Level;

import me.torvetro.plugins.Sudo.Sudo;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SudoCommand implements CommandExecutor {

    public static Sudo plugin;

    public SudoCommand(Sudo instance) {
        plugin = instance;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        Player player = null;

        if (sender instanceof Player) {
            player = (Player) sender;
        }
        if (player == null) {
            plugin.log.info("[sudo] You are already CONSOLE!");
            return true;
        }
        if (!plugin.configUtil.canSudo(player)) {
            plugin.messageUtil.send(player, player.getName() + " is not in the sudoers file. This incident will be reported.");
            plugin.log.log(Level.WARNING, player.getName() + " is not in the sudoers file!");
            return true;
        }
        if (args.length < 1) {
            return false;
        }
        if (plugin.changePassword.containsKey(player)) {
            plugin.changePassword.remove(player);
        }

        String message = "";
        
        for (String arg : args) {
            message = message + arg + " ";
        }
        
        if (plugin.authenticatedPlayers.containsKey(player) && plugin.authenticatedPlayers.get(player) == "true") {
            if (plugin.authenticatedPlayers.get(player).equalsIgnoreCase("true")) {
                plugin.runCMD(player, message);
                player.sendMessage("[sudo] Command executed successfully!");
                return true;
            } else {
                return false;
            }
        } else {
            plugin.messageUtil.send(player, "[sudo] password for " + plugin.playerUtil.PlayerToString(player) + ":");
            plugin.authenticatedPlayers.put(player, message);
        }
        return true;
    }
}

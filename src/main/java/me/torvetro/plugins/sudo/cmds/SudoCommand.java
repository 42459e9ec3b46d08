/*
 * Handles the sudo command, but only for players named in plugin.list; the console and unlisted
 * players are turned away. The arguments are joined into one command line. A player already marked
 * authorized has that line dispatched at once through the cached executor. Anyone else is asked
 * for a password and recorded as an unauthorized AuthorizedPlayer that holds the command and the
 * console sender.
 */
package me.torvetro.plugins.sudo.cmds;

import java.util.logging.Level;

import me.torvetro.plugins.sudo.AuthorizedPlayer;
import me.torvetro.plugins.sudo.Sudo;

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
        if (!plugin.list.contains(player.getName())) {
            player.sendMessage(player.getName() + " is not in the sudoers file. This incident will be reported.");
            plugin.log.log(Level.WARNING, player.getName() + " is not in the sudoers file!");
            return true;
        }
        if (args.length < 1) {
            return false;
        }
        // Starting sudo abandons any password change in progress, so the next chat line is not
        // taken as a new password.
        if (plugin.changePassword.containsKey(player)) {
            plugin.changePassword.remove(player);
        }

        String message = "";
        
        // Joins the arguments with a trailing space; the arguments "say" and "hi" become "say hi "
        // as dispatched.
        for (String arg : args) {
            message = message + arg + " ";
        }
        
        if (AuthorizedPlayer.contains(player, plugin.authenticatedPlayers) && AuthorizedPlayer.isAuthorized(player, plugin.authenticatedPlayers)) {
            if (AuthorizedPlayer.isAuthorized(player, plugin.authenticatedPlayers)) {
                plugin.server.dispatchCommand(AuthorizedPlayer.getByPlayer(player, plugin.authenticatedPlayers).getCachedExecutor(), message);
                player.sendMessage("[sudo] Command executed successfully!");
                return true;
            } else {
                return false;
            }
        } else {
            player.sendMessage("[sudo] password for " + plugin.playerUtil.PlayerToString(player) + ":");
            // Removes any earlier entry for the player before adding the new one, so the new
            // command replaces an older pending one.
            plugin.authenticatedPlayers.remove(AuthorizedPlayer.getByPlayer(player, plugin.authenticatedPlayers));
            // The new entry is not yet authorized and carries the command text and the console
            // sender as its executor.
            plugin.authenticatedPlayers.add(new AuthorizedPlayer(player, false, message, plugin.server.getConsoleSender()));
        }
        return true;
    }
}

/*
 * Handles the passwd command. A player who runs it with no arguments has any pending password or
 * sudo state cleared and is put into the chat-driven change flow. That flow starts at state "0" if
 * a hash is already stored for them, or at "1" if not. From the console, passwd <player>
 * <password> hashes the password as MD5 hex and writes it straight to passwords.yml with no
 * prompts.
 */
package me.torvetro.plugins.sudo.cmds;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;

import me.torvetro.plugins.sudo.AuthorizedPlayer;
import me.torvetro.plugins.sudo.Sudo;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PasswdCommand implements CommandExecutor {

    public static Sudo plugin;

    public PasswdCommand(Sudo instance) {
        plugin = instance;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        Player player = null;
        if (sender instanceof Player) {
            player = (Player) sender;
        }
        if (player != null) {
            // Players type their passwords in chat, not as arguments, so any argument makes the
            // command return false to report wrong usage.
            if (args.length != 0) {
                return false;
            }
            // Clearing earlier state means that running passwd again restarts the change from the
            // beginning.
            if (plugin.changePassword.containsKey(player)) {
                plugin.changePassword.remove(player);
            }
            if (AuthorizedPlayer.contains(player, plugin.authenticatedPlayers)) {
                plugin.authenticatedPlayers.remove(AuthorizedPlayer.getByPlayer(player, plugin.authenticatedPlayers));
            }
            player.sendMessage("Changing password for " + player.getName() + ".");
            // Whether a hash is already stored decides if the current password must be proven
            // first.
            if (plugin.passwords.getString(plugin.playerUtil.PlayerToString(player)) != null) {
                player.sendMessage("(current) SERVER password:");
                plugin.changePassword.put(player, "0");
            } else {
                player.sendMessage("Enter new SERVER password:");
                plugin.changePassword.put(player, "1");
            }
        } else {
            // Returns true even on wrong usage, so only this log line is shown and not the
            // command's usage text.
            if (args.length != 2) {
                plugin.log.info("You must use the command as '/passwd <player> <password>' from the console");
                return true;
            }

            if (plugin.changePassword.containsKey(plugin.playerUtil.toPlayer(args[0]))) {
                plugin.changePassword.remove(plugin.playerUtil.toPlayer(args[0]));
            }
            if (AuthorizedPlayer.contains(plugin.playerUtil.toPlayer(args[0]), plugin.authenticatedPlayers)) {
                plugin.authenticatedPlayers.remove(AuthorizedPlayer.getByPlayer(plugin.playerUtil.toPlayer(args[0]), plugin.authenticatedPlayers));
            }
            
            try {
                MessageDigest m = MessageDigest.getInstance("MD5");
                m.update(args[1].getBytes(), 0, args[1].length());
                // Uses the same MD5-to-hex conversion as the chat flow, so later password checks
                // compare like with like.
                String password = new BigInteger(1, m.digest()).toString(16);
                plugin.passwords.set(plugin.playerUtil.PlayerToString(plugin.playerUtil.toPlayer(args[0])), password);
                // Saved to disk at once; if an IOException occurs it is logged at SEVERE, and the
                // value set just above remains in memory.
                plugin.passwords.save(plugin.dataFolder + File.separator + "passwords.yml");
                plugin.log.info("passwd: password updated successfully");
            } catch (NoSuchAlgorithmException e) {
                System.out.println("[sudo] No such algorithm! Report this!");
                e.printStackTrace();
            } catch (IOException e) {
                plugin.log.log(Level.SEVERE, null, e);
            }
        }
        return true;
    }
}

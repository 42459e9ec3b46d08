/*
 * Intercepts chat so that passwords typed for the passwd and sudo prompts never reach public chat,
 * and drives both prompts from per-player state held in the plugin. For a password change, the
 * changePassword entry moves from "0" (checking the current password) to "1" (reading the new one)
 * to the MD5 hex of that entry (reading the confirmation), and is removed when the change ends.
 * For sudo, an authenticatedPlayers value other than "true" holds the command waiting for a
 * password. A matching hash runs that command and marks the player "true". Joining clears both
 * entries, so a prompt left unfinished does not carry over.
 */
package me.torvetro.plugins.sudo;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerListener;

public class SudoPlayerListener extends PlayerListener {

    /**
     * Static, so whichever listener was constructed last sets the plugin instance that every
     * listener reads.
     */
    public static Sudo plugin;

    public SudoPlayerListener(Sudo instance) {
        plugin = instance;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPlayerChat(PlayerChatEvent event) {

        // do something when player is typing password
        Player player = event.getPlayer();
        // State "0" means the player already has a stored hash, so this message is their current
        // password.
        if (plugin.changePassword.containsKey(player) && plugin.changePassword.get(player) == "0") {
            event.setCancelled(true);
            try {
                MessageDigest m = MessageDigest.getInstance("MD5");
                m.update(event.getMessage().getBytes(), 0, event.getMessage().length());
                // Hashes the chat text with MD5 and renders the digest as unsigned hex; BigInteger
                // drops leading zeros, so a digest starting with byte 0x0f gives 31 hex digits
                // rather than 32.
                String password = new BigInteger(1, m.digest()).toString(16);
                String passwordhash = plugin.configUtil.read(plugin.playerUtil.PlayerToString(player));
                // Case-insensitive, so a stored hash written in upper-case hex still matches.
                if (password.equalsIgnoreCase(passwordhash)) {
                    plugin.messageUtil.send(player, "Enter new SERVER password:");
                    // Moves to state "1", so the next chat line is taken as the new password.
                    plugin.changePassword.put(player, "1");
                } else {
                    // A wrong current password ends the change, and the player must run passwd
                    // again.
                    plugin.changePassword.remove(player);
                    plugin.log.log(Level.WARNING, "[sudo] Incorrect password attempt from " + plugin.playerUtil.PlayerToString(player) + "!");
                    plugin.messageUtil.send(player, "[sudo] Incorrect password!");
                }
            } catch (NoSuchAlgorithmException e) {
                plugin.log.log(Level.WARNING, "[sudo] No such algorithm! Report this!");
                e.printStackTrace();
            }
        } else if (plugin.changePassword.containsKey(player) && plugin.changePassword.get(player) == "1") {
            event.setCancelled(true);
            try {
                MessageDigest m = MessageDigest.getInstance("MD5");
                m.update(event.getMessage().getBytes(), 0, event.getMessage().length());
                String password = new BigInteger(1, m.digest()).toString(16);
                // Replaces the state marker with the new password's hash, which the next branch
                // compares against.
                plugin.changePassword.put(player, password);
                plugin.messageUtil.send(player, "Retype new SERVER password:");
            } catch (NoSuchAlgorithmException e) {
                plugin.log.log(Level.WARNING, "[sudo] No such algorithm! Report this!");
                e.printStackTrace();
            }
        } else if (plugin.changePassword.containsKey(player)) {
            event.setCancelled(true);
            try {
                MessageDigest m = MessageDigest.getInstance("MD5");
                m.update(event.getMessage().getBytes(), 0, event.getMessage().length());
                String password = new BigInteger(1, m.digest()).toString(16);
                // the stored value is the hash of the first entry
                if (password.equals(plugin.changePassword.get(player))) {
                    // Persists the confirmed hash under the player's name, then clears the state.
                    plugin.configUtil.write(plugin.playerUtil.PlayerToString(player), password);
                    plugin.changePassword.remove(player);
                    plugin.messageUtil.send(player, "passwd: password updated successfully");
                } else {
                    // A mismatch discards the pending hash, so the whole change must start over.
                    plugin.changePassword.remove(player);
                    plugin.messageUtil.send(player, "Sorry, passwords do not match");
                }
            } catch (NoSuchAlgorithmException e) {
                plugin.log.log(Level.WARNING, "[sudo] No such algorithm! Report this!");
                e.printStackTrace();
            }
        }
        // Runs independently of the passwd branches above; a value other than "true" is the
        // command text waiting for the sudo password.
        if (plugin.authenticatedPlayers.containsKey(player) && plugin.authenticatedPlayers.get(player) != "true") {
            event.setCancelled(true);
            try {
                MessageDigest m = MessageDigest.getInstance("MD5");
                m.update(event.getMessage().getBytes(), 0, event.getMessage().length());
                String password = new BigInteger(1, m.digest()).toString(16);
                String passwordhash = plugin.configUtil.read(plugin.playerUtil.PlayerToString(player));
                boolean run = true;
                // A player with no stored hash cannot authenticate, and their pending command is
                // left in place.
                if (passwordhash == null) {
                    plugin.messageUtil.send(player, "&cPassword not set!");
                    run = false;
                }
                if (run) {
                    if (password.equalsIgnoreCase(passwordhash)) {
                        // Runs the pending command first, then overwrites it with "true" to mark
                        // the player as authenticated.
                        plugin.runCMD(player, plugin.authenticatedPlayers.get(player));
                        plugin.authenticatedPlayers.put(player, "true");
                        plugin.messageUtil.send(player, "[sudo] Command executed successfully!");
                    } else {
                        // A wrong password discards the pending command without running it.
                        plugin.authenticatedPlayers.remove(player);
                        plugin.log.log(Level.WARNING, "[sudo] Incorrect password attempt from " + player.getDisplayName() + "!");
                        plugin.messageUtil.send(player, "[sudo] Incorrect password!");
                    }
                }
            } catch (NoSuchAlgorithmException e) {
                plugin.log.log(Level.WARNING, "[sudo] No such algorithm! Report this!");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Clears state left from an earlier session, so a rejoining player starts with no pending
        // prompt and no authentication.
        plugin.authenticatedPlayers.remove(event.getPlayer());
        plugin.changePassword.remove(event.getPlayer());
    }
}

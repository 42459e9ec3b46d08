/*
 * Drives two chat-based password prompts by cancelling the chat message and treating its text as
 * input. The per-player value in changePassword is a step: "0" waits for the current password, "1"
 * waits for a new one, and any other value is the hash of that new password awaiting confirmation.
 * Entries in authenticatedPlayers that are not yet authorized hold a cached command and executor.
 * A matching password runs that command, and a wrong one drops the entry. Joining clears both
 * kinds of state for the player.
 */
package me.torvetro.plugins.sudo;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Listener class for all events in Sudo
 */
public class SudoListener implements Listener {

    /**
     * Messages come from the Bundle resource on the classpath, and a missing key throws
     * MissingResourceException at getString.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("Bundle");

    public Sudo plugin;

    public SudoListener(Sudo instance) {
        plugin = instance;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();

        if (plugin.changePassword.containsKey(player) && "0".equals(plugin.changePassword.get(player))) {
            try {
                // Cancelling the event keeps the typed password out of public chat.
                event.setCancelled(true);
                String passwordHash = plugin.hashMD5(event.getMessage());

                // A player with no stored hash gets null here, which never equals the typed hash,
                // so the change ends as a wrong password.
                String correctPasswordHash = plugin.passwords.getString(event.getPlayer().getName());

                if (passwordHash.equals(correctPasswordHash)) {
                    player.sendMessage(bundle.getString("CHPASS.NEWPASSPROMPT"));

                    plugin.changePassword.put(player, "1");
                } else {
                    plugin.changePassword.remove(player);
                    plugin.log.warning(MessageFormat.format(bundle.getString("ERROR.INCORRECTPASS.TOCONSOLE"), player.getName()));
                    player.sendMessage(bundle.getString("ERROR.INCORRECTPASS.TOKEN"));
                    player.sendMessage(bundle.getString("ERROR.INCORRECTPASS.UNCHANGED"));
                }
            } catch (NoSuchAlgorithmException ex) {
                Logger.getLogger(SudoListener.class.getName()).log(Level.SEVERE, null, ex);
                plugin.changePassword.remove(player);
            }

        } else if (plugin.changePassword.containsKey(player) && "1".equals(plugin.changePassword.get(player))) {
            event.setCancelled(true);
            try {
                String password = plugin.hashMD5(event.getMessage());

                // The hash replaces the step marker, so the next message falls to the confirmation
                // branch and is compared with it.
                plugin.changePassword.put(player, password);

                player.sendMessage(bundle.getString("CHPASS.CONFIRMPASSPROMPT"));
            } catch (NoSuchAlgorithmException ex) {
                Logger.getLogger(SudoListener.class.getName()).log(Level.SEVERE, null, ex);
                plugin.changePassword.remove(player);
            }

        } else if (plugin.changePassword.containsKey(player)) {
            // Every outcome removes the step in finally, whether the passwords match, differ or
            // fail to hash or save, so a mismatch means starting over.
            event.setCancelled(true);
            try {
                String password = plugin.hashMD5(event.getMessage());
                // the kept value is the hash of the first entry
                if (password.equals(plugin.changePassword.get(player))) {
                    plugin.passwords.set(player.getName(), password);
                    // This is the same file the Sudo constructor loaded, so the new hash survives
                    // a restart.
                    plugin.passwords.save(plugin.dataFolder + File.separator + "passwords.yml");
                    player.sendMessage(bundle.getString("CHPASS.SUCCESS"));
                } else {
                    player.sendMessage(bundle.getString("CHPASS.MISMATCH"));
                }
            } catch (IOException ex) {
                Logger.getLogger(SudoListener.class.getName()).log(Level.SEVERE, null, ex);
            } catch (NoSuchAlgorithmException ex) {
                Logger.getLogger(SudoListener.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                plugin.changePassword.remove(player);
            }
        }

        // Reached for every message, including one just handled by a password-change step.
        AuthorizedPlayer auth = AuthorizedPlayer.getByPlayer(player, plugin.authenticatedPlayers);

        if (auth == null) {
            return;
        }

        // Authorized entries are passed over, so their chat is not intercepted.
        if (!auth.isAuthorized()) {
            try {
                event.setCancelled(true);
                String passwordHash = plugin.hashMD5(event.getMessage());
                String correctPasswordHash = plugin.passwords.getString(event.getPlayer().getName());

                // The entry is kept, so the player stays pending and the next message is tried
                // again.
                if (correctPasswordHash == null) {
                    player.sendMessage(ChatColor.RED + bundle.getString("ERROR.PASSWORD404"));
                    return;
                }

                if (passwordHash.equals(correctPasswordHash)) {
                    // chat comes in off the server's thread: the command runs on it
                    plugin.server.getScheduler().runTask(plugin.server.getPluginManager().getPlugin("Sudo"),
                            () -> plugin.server.dispatchCommand(auth.getCachedExecutor(), auth.getCachedCommand()));
                    // Sent at once, before the scheduled command has run.
                    player.sendMessage(MessageFormat.format(bundle.getString("SUDO.CONFIRMATION"), auth.getCachedCommand()));
                    auth.setAuthorized(true);
                    return;
                } else {
                    // The cached command is discarded along with the entry.
                    plugin.authenticatedPlayers.remove(auth);
                    plugin.log.warning(MessageFormat.format(bundle.getString("ERROR.INCORRECTPASS.TOCONSOLE"), player.getDisplayName()));
                    player.sendMessage(bundle.getString("ERROR.INCORRECTPASS"));
                    return;
                }

            } catch (NoSuchAlgorithmException ex) {
                Logger.getLogger(SudoListener.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Removes any leftover request or step for this Player object, so each join starts with
        // none.
        AuthorizedPlayer auth = AuthorizedPlayer.getByPlayer(event.getPlayer(), plugin.authenticatedPlayers);
        if (auth != null) {
            plugin.authenticatedPlayers.remove(auth);
        }
        plugin.changePassword.remove(event.getPlayer());

    }
}

package me.torvetro.plugins.sudo;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * An authorized player
 */
public class AuthorizedPlayer {

    /**
     * Identity of the entry; every lookup in this class compares it with ==, so only this exact
     * Player object matches.
     */
    private Player player;
    /**
     * False while the player's password is awaited; the listener sets it true once the cached
     * command has been scheduled.
     */
    private boolean authorized;
    private String cachedCommand;
    /**
     * Sender the cached command runs as once the password is accepted; it is typed separately from
     * player and need not be the same object.
     */
    private CommandSender cachedExecutor;

    public AuthorizedPlayer(Player player, boolean authorized, String cachedCommand, CommandSender cachedExecutor) {
        this.player = player;
        this.authorized = authorized;
        this.cachedCommand = cachedCommand;
        this.cachedExecutor = cachedExecutor;
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public String getCachedCommand() {
        return cachedCommand;
    }

    public void setCachedCommand(String cachedCommand) {
        this.cachedCommand = cachedCommand;
    }

    public CommandSender getCachedExecutor() {
        return cachedExecutor;
    }

    public void setCachedExecutor(CommandSender cachedExecutor) {
        this.cachedExecutor = cachedExecutor;
    }

    /**
     * Finds the corresponding AuthorizedPlayer by their respective Player
     *
     * @param player Player object of the AuthorizedPlayer to find
     * @param players The List to find in
     * @return the AuthorizedPlayer with that Player, null if not found
     */
    public static AuthorizedPlayer getByPlayer(Player player, List<AuthorizedPlayer> players) {
        for (AuthorizedPlayer auth : players) {
            // Reference comparison, not equals. With duplicates in the list, the first match wins.
            if (auth.getPlayer() == player) {
                return auth;
            }
        }
        return null;
    }

    /**
     * Checks if the provided player is in the list and is authorized.
     *
     * @param player the Player object to check is authorized
     * @param players The List to find in
     * @return true if authorized
     * @throws NullPointerException if player is not found in players
     */
    public static boolean isAuthorized(Player player, List<AuthorizedPlayer> players) {
        for (AuthorizedPlayer auth : players) {
            if (auth.getPlayer() == player) {
                return auth.isAuthorized();
            }
        }
        // Callers must check contains first; an unlisted player is an error here, never false.
        throw new NullPointerException("players does not contain player");
    }

    /**
     * Checks if the provided player is in the list
     *
     * @param player the Player object to check if is in the list
     * @param players The List to find in
     * @return true if the player is in the list
     */
    public static boolean contains(Player player, List<AuthorizedPlayer> players) {
        for (AuthorizedPlayer auth : players) {
            if (auth.getPlayer() == player) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determine if the player is authorized
     * 
     * @return true if authorized
     */
    public boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(boolean isAuthorized) {
        this.authorized = isAuthorized;
    }
}

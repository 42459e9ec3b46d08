/*
 * Holds the shared state of the plugin: the server, the log, the data folder, the stored password
 * hashes and the in-memory lists of pending sudo requests and password-change steps. The
 * constructor creates the folder and the collections, and builds the listener around this object
 * so that it reads the same lists. It then loads passwords.yml and sudoers.txt from that folder.
 * hashMD5 turns a chat message into the hex string that is stored in passwords and compared
 * against it.
 */
package me.torvetro.plugins.sudo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.torvetro.plugins.sudo.util.PlayerInfo;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Base for Sudo
 */
public class Sudo {

    public Server server;

    /**
     * Logger for Bukkit log
     */
    public Logger log;

    /**
     * A list of players using yet-to-be-authenticated commands
     */
    public List<AuthorizedPlayer> authenticatedPlayers;
    /**
     * Players changing their passwords, mapped to their current step
     */
    public Map<Player, String> changePassword;
    
    protected final SudoListener listener;

    public File dataFolder;

    /**
     * Keys are player names and values are hashes in the form hashMD5 returns; the listener writes
     * new ones when a password change is confirmed.
     */
    public FileConfiguration passwords;

    public PlainTextList list;

    public PlayerInfo playerUtil = new PlayerInfo();

    public Sudo(Server server, Logger log) {
        this.server = server;
        this.log = log;
        // The path is relative to the process working directory, and mkdirs leaves an existing
        // folder as it is.
        dataFolder = new File("plugins" + File.separator + "Sudo");
        dataFolder.mkdirs();

        authenticatedPlayers = new ArrayList<AuthorizedPlayer>();
        changePassword = new HashMap<Player, String>();
        this.listener = new SudoListener(this);
        try {
            this.passwords = YamlConfiguration.loadConfiguration(new File(dataFolder + File.separator + "passwords.yml"));
            list = new PlainTextList(new File(dataFolder + File.separator + "sudoers.txt"));
        } catch (FileNotFoundException ex) {
            // If a load throws, the error is only logged and any field not yet assigned, such as
            // list, stays null.
            Logger.getLogger(Sudo.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(Sudo.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Get a MD5 hash string from a String password
     *
     * @param text The String to hash
     * @return MD5 hash in a string
     */
    public String hashMD5(String text) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(text.getBytes(), 0, text.length());
        // Signum 1 reads the digest as a positive number, and toString(16) drops leading zeros, so
        // the result can be shorter than 32 characters; it is only ever compared with strings made
        // the same way.
        return new BigInteger(1, digest.digest()).toString(16);
    }

}

/*
 * Starts the plugin by checking that MD5 is available, building the shared Sudo state, registering
 * its listener, binding the sudo and passwd commands and starting Metrics. Disabling empties the
 * in-memory request and step collections.
 */
package me.torvetro.plugins.sudo;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ResourceBundle;

import me.torvetro.plugins.sudo.cmds.PasswdCommand;
import me.torvetro.plugins.sudo.cmds.SudoCommand;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Gives administrators elevated access to commands. A password is required
 * before a sudo command executes.
 */
public class SudoPlugin extends JavaPlugin {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("Bundle");

    private Sudo sudo;

    @Override
    public void onEnable() {
        try {
            // A probe only: with no MD5 the plugin disables itself before any state exists.
            MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            getLogger().severe(bundle.getString("ERROR.NOMD5"));
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        sudo = new Sudo(getServer(), getLogger());

        PluginManager pm = getServer().getPluginManager();
        // The listener comes from Sudo, so the handlers see the same collections the commands get.
        pm.registerEvents(sudo.listener, this);

        getServer().getPluginCommand("sudo").setExecutor(new SudoCommand(sudo));
        getServer().getPluginCommand("passwd").setExecutor(new PasswdCommand(sudo));

        try {
            Metrics metrics = new Metrics(this);
            metrics.start();
        } catch (IOException e) {
            // Metrics are optional; ignore failures
        }

    }

    @Override
    public void onDisable() {
        // Pending commands and password-change steps are not saved, so they are lost.
        sudo.authenticatedPlayers.clear();
        sudo.changePassword.clear();
    }
}

package me.torvetro.plugins.Sudo.cmds;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import me.torvetro.plugins.Sudo.Sudo;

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
            if (args.length != 0) {
                return false;
            }
            if (plugin.changePassword.containsKey(player)) {
                plugin.changePassword.remove(player);
            }
            if (plugin.authenticatedPlayers.containsKey(player)) {
                plugin.authenticatedPlayers.remove(player);
            }
            plugin.messageUtil.send(player, "Changing password for " + player.getName() + ".");
            if (plugin.configUtil.read(plugin.playerUtil.PlayerToString(player)) != null) {
                plugin.messageUtil.send(player, "(current) SERVER password:");
                plugin.changePassword.put(player, "0");
            } else {
                plugin.messageUtil.send(player, "Enter new SERVER password:");
                plugin.changePassword.put(player, "1");
            }
        } else {
            if (args.length != 2) {
                plugin.log.info("You must use the command as '/passwd <player> <password>' from the console");
                return true;
            }

            if (plugin.changePassword.containsKey(plugin.playerUtil.toPlayer(args[0]))) {
                plugin.changePassword.remove(plugin.playerUtil.toPlayer(args[0]));
            }
            if (plugin.authenticatedPlayers.containsKey(plugin.playerUtil.toPlayer(args[0]))) {
                plugin.authenticatedPlayers.remove(plugin.playerUtil.toPlayer(args[0]));
            }
            
            try {
                MessageDigest m = MessageDigest.getInstance("MD5");
                m.update(args[1].getBytes(), 0, args[1].length());
                String password = new BigInteger(1, m.digest()).toString(16);
                plugin.configUtil.write(plugin.playerUtil.PlayerToString(plugin.playerUtil.toPlayer(args[0])), password);
                plugin.log.info("passwd: password updated successfully");
            } catch (NoSuchAlgorithmException e) {
                System.out.println("[sudo] No such algorithm! Report this!");
                e.printStackTrace();
            }
        }
        return true;
    }
}

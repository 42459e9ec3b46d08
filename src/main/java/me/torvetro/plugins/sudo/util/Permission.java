/*
 * Decides whether a player holds a permission node. A null player (the console) and operators
 * always pass, a null node fails for everyone else, and otherwise Bukkit's hasPermission decides.
 */
package me.torvetro.plugins.sudo.util;

import org.bukkit.entity.Player;

public class Permission {

    public static boolean has(Player player, String permissionNode) {
        if (player == null) { //console
            return true;
        }
        if (player.isOp()) {
            return true;
        }
        if ((permissionNode == null) && (player.isOp())) {
            return true;
        }
        if ((permissionNode == null) && (!player.isOp())) {
            return false;
        }
        if (player.hasPermission(permissionNode)) {
            return true;
        }
        return false;
    }
}

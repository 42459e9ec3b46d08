package me.torvetro.plugins.sudo.util;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Resolves names against online players only.
 */
public class PlayerInfo {

    /*
     *Returns true if named player is on the server
     * @param String (any String)
     * @return boolean 
     */
    public boolean isPlayer(String string) {
        try {
            Player test = Bukkit.getServer().getPlayer(string);
            if (test != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /*
     *Returns player object of named player if player exists else returns null.
     *@param String name (any String)
     *@return Player object
     */
    public Player toPlayer(String name) {
        if (!isPlayer(name)) {
            return null;
        } else {
            return Bukkit.getServer().getPlayer(name);
        }
    }
    
    /**
     * The name serves as the key in passwords.yml. A null player throws NullPointerException.
     */
    public String PlayerToString (Player player) {
      return player.getName();
     
    }

}

/*
 * Manages the plugin's files under plugins/Sudo: a YAML password store and a plain-text sudoers
 * list. setup creates the folder and both files with defaults when they are missing. Each read,
 * write and delete builds and loads a fresh Configuration from passwords.yml, so edits made on
 * disk between calls are picked up. Each write or delete saves the whole file with the header
 * reset. canSudo scans sudoers.txt line by line for the player's name.
 */
package me.torvetro.plugins.Sudo.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.util.config.Configuration;

public class Config {

    protected static Configuration CONFIG;
    // The plugin directory
    String mainDirectory = "plugins/Sudo";
    // The "filename" that we want to use.
    File file = new File(mainDirectory + File.separator + "passwords.yml"); //file to save the configurations
    // The file for "sudoers"
    File sudoers = new File(mainDirectory + File.separator + "sudoers.txt");
    
    List<String> CMDS = new ArrayList<String>();

    public void setup() {
        // Make the folder if needed.
        new File(mainDirectory).mkdir();
        // Make the password file if needed.
        if (!file.exists()) {
            try {
                // Make the .yml file.
                file.createNewFile();
                // Load the file into bukkit's YAML interpreter.
                Configuration CONFIG = load();
                CONFIG.setHeader("# Auto-generated config for Sudo", "#", "# This file is used for storing the password for", "# server access. This is encrypted, so this file", "# should not need to be edited.");
                CONFIG.save();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // A missing sudoers file is created with two default names, one per line.
        if (!sudoers.exists()) {
            try {
                Writer output = new BufferedWriter(new FileWriter(sudoers));
                try {
                    //FileWriter always assumes default encoding is OK!
                    output.write("Notch" + System.getProperty("line.separator") + "dinnerbone");
                } finally {
                    // Closed in finally, so the file handle is released even if the write fails.
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // This method saves to the configuration.
    public void write(String root, Object x) {
        Configuration CONFIG = load();
        CONFIG.setProperty(root, x);
        // The header is set again before every save, so it stays at the top of the file each time
        // the file is rewritten.
        CONFIG.setHeader("# Auto-generated config for Sudo", "#", "# This file is used for storing the password for", "# server access. This is encrypted, so this file", "# should not need to be edited.");
        CONFIG.save();
    }

    public void delete(String root) {
        Configuration CONFIG = load();
        CONFIG.removeProperty(root);
        CONFIG.setHeader("# Auto-generated config for Sudo", "#", "# This file is used for storing the password for", "# server access. This is encrypted, so this file", "# should not need to be edited.");
        CONFIG.save();
    }

    // This gets (reads) the configuration.
    public String read(String root) {
        Configuration CONFIG = load();
        // Returns null when the key is absent.
        return CONFIG.getString(root);
    }

    public List<Object> readlist(String root) {
        Configuration CONFIG = load();
        return CONFIG.getList(root);
    }

    // This is the loader for the configuration.
    public Configuration load() {
        // Any failure while reading is printed, and the method returns null instead of throwing.
        try {
            Configuration CONFIG = new Configuration(file);
            CONFIG.load();
            return CONFIG;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean canSudo (Player player) {
      boolean isSudoer;
      try{
        FileInputStream fstream = new FileInputStream(sudoers);
        DataInputStream in = new DataInputStream(fstream);
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        String strLine;
        isSudoer = false;
        //Read File Line By Line
        while ((strLine = br.readLine()) != null)   {
          // Whole-line, case-insensitive match: "steve" matches a line "Steve", but a line with
          // surrounding spaces does not. The loop keeps reading after a match, so the result
          // depends only on whether any line matches.
          if (player.getName().equalsIgnoreCase(strLine))
            isSudoer = true;
        }
        in.close();
        return isSudoer;
      }catch (Exception e){//Catch exception if any
        System.out.println("Error: " + e.getMessage());
      }
      return false;
    }
}

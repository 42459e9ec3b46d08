/*
 * Keeps a YAML store in passwords.yml and a plain-text list of sudoer names in sudoers.txt, both
 * under plugins/Sudo. Call setup first: it creates the folder, installs and saves the YAML through
 * setConfig, reloads it, and writes a default two-name sudoers list if none exists. canSudo
 * rereads the sudoers file on each call.
 */
package me.torvetro.plugins.sudo.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class Config {
	private static FileConfiguration config;
	static String mainDirectory = "plugins/Sudo";
	public static File file = new File(mainDirectory + File.separator
			+ "passwords.yml");
	static File sudoers = new File(mainDirectory + File.separator
			+ "sudoers.txt");

	public static void setup() {

		// mkdir creates only the last folder and its result is ignored. It runs before setConfig's
		// save so that save has a parent directory.
		new File(mainDirectory).mkdir();

		setConfig(YamlConfiguration.loadConfiguration(file));
		try {
			getConfig().load(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (InvalidConfigurationException e1) {
			e1.printStackTrace();
		}

		if (!sudoers.exists()) {
			try {
				Writer output = new BufferedWriter(new FileWriter(sudoers));
				try {
					// Write the default list of sudoers, one name per line
					output.write("Notch" + System.getProperty("line.separator")
							+ "dinnerbone"
							+ System.getProperty("line.separator"));
				} finally {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces the shared config and saves it to passwords.yml at once. A null argument would
	 * throw on save.
	 */
	public static void setConfig(FileConfiguration config) {
		Config.config = config;
		try {
			Config.config.save(file);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	public static FileConfiguration getConfig() {
		return config;
	}

	@SuppressWarnings("deprecation")
	public static boolean canSudo(Player player) {
		try {
			FileInputStream fstream = new FileInputStream(sudoers);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			// Lines are not trimmed, so a name with stray spaces never matches. Matching ignores
			// case, and the loop keeps reading after a match.
			boolean isSudoer = false;
			String strLine;
			while ((strLine = br.readLine()) != null) {
				if (player.getName().equalsIgnoreCase(strLine)) {
					isSudoer = true;
				}
			}
			in.close();
			return isSudoer;
		} catch (Exception e) {
			System.out.println("Error: " + e.getMessage());
			return false;
		}
	}

}

package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's YamlConfiguration: a FileConfiguration read from a YAML file.
 */
public class YamlConfiguration extends FileConfiguration {

    /**
     * @return the file's keys and values, or none when the file is missing
     */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (Reader reader = new FileReader(file)) {
                Map<String, Object> values = new Yaml().load(reader);
                if (values != null) {
                    config.values.putAll(values);
                }
            } catch (IOException ex) {
                // Bukkit logs read errors instead of throwing.
                throw new UncheckedIOException(ex);
            }
        }
        return config;
    }
}

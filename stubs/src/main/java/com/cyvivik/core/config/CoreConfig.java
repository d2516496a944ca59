// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.config;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

/** The settings of config.yml, read by dotted paths. A missing value or one of another type gives the default. */
public final class CoreConfig {
    private static ConfigurationSection config = new ConfigurationSection(Map.of());

    private CoreConfig() {}

    public static void load(File file) {
        config = new ConfigurationSection(readYaml(file));
    }

    /** The YAML map in the file; an empty map when the file is missing or empty. */
    public static Map<String, Object> readYaml(File file) {
        if (!file.exists()) return new LinkedHashMap<>();
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            Map<String, Object> map = new Yaml().load(in);
            return map == null ? new LinkedHashMap<>() : map;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static boolean getBoolean(String path, boolean def) {
        return config.get(path) instanceof Boolean value ? value : def;
    }

    public static int getInt(String path, int def) {
        return config.get(path) instanceof Integer value ? value : def;
    }

    public static double getDouble(String path, double def) {
        return config.get(path) instanceof Number value ? value.doubleValue() : def;
    }

    public static String getString(String path, String def) {
        return config.get(path) instanceof String value ? value : def;
    }

    /** The map at the path, or null when it is not a map. */
    public static ConfigurationSection getSection(String path) {
        return config.get(path) instanceof Map<?, ?> map ? new ConfigurationSection(map) : null;
    }

    public static List<Map<?, ?>> getMapList(String path) {
        return config.getMapList(path);
    }
}

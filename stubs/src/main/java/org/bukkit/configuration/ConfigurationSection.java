// Stand-in for the Paper API, for building and trying RunestoneHub without a server.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A YAML map read by dotted paths, such as "login_hub.news.entries". */
public class ConfigurationSection {
    private final Map<?, ?> values;

    public ConfigurationSection(Map<?, ?> values) {
        this.values = values;
    }

    /** The value at the path, or null when any part of it is missing. */
    public Object get(String path) {
        Object current = values;
        for (String part : path.split("\\.")) {
            if (!(current instanceof Map<?, ?> map)) return null;
            current = map.get(part);
        }
        return current;
    }

    /** The maps in the list at the path. Other list elements are left out. */
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> maps = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object element : list) {
                if (element instanceof Map<?, ?> map) maps.add(map);
            }
        }
        return maps;
    }
}

// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.player;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** A player's loaded data: their players.yml entry, changed in place and written back whole. */
public final class CorePlayer {
    public final UUID id;
    public final String name;
    public final Map<String, Object> entry;

    CorePlayer(UUID id, String name, Map<String, Object> entry) {
        this.id = id;
        this.name = name;
        this.entry = entry;
    }

    public Map<String, Object> getToggles() {
        return section("toggles");
    }

    /** True unless allow_tpa is false. */
    public boolean isAllowTpa() {
        return !Boolean.FALSE.equals(entry.get("allow_tpa"));
    }

    public int getUnreadCount() {
        return (int) getMailboxItems().stream().filter(mail -> !Boolean.TRUE.equals(mail.get("read"))).count();
    }

    public List<Map<String, Object>> getMailboxItems() {
        return list("mail");
    }

    /** The map under the key, added when absent. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> section(String key) {
        return (Map<String, Object>) entry.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    /** The list of maps under the key, or an empty list. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> list(String key) {
        return entry.get(key) instanceof List<?> list ? (List<Map<String, Object>>) list : List.of();
    }

    /** The number under the key, or 0. */
    public double number(String key) {
        return entry.get(key) instanceof Number value ? value.doubleValue() : 0.0;
    }

    /** Adds delta to the number under the key and marks the player dirty, unless the result would be below 0. */
    public boolean add(String key, double delta) {
        double value = number(key) + delta;
        if (value < 0) return false;
        entry.put(key, value);
        PlayerDataManager.markDirty(id);
        return true;
    }
}

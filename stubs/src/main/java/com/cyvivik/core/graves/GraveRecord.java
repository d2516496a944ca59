// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.graves;

import java.util.Map;

/** One grave of a player: a map of their "graves" list. */
public final class GraveRecord {
    private final Map<String, Object> data;

    GraveRecord(Map<String, Object> data) {
        this.data = data;
    }

    public String getDeathWorld() {
        return (String) data.get("death_world");
    }

    public int getDeathX() {
        return coordinate("death_x");
    }

    public int getDeathY() {
        return coordinate("death_y");
    }

    public int getDeathZ() {
        return coordinate("death_z");
    }

    /** The world of the grave marker, or null when there is none. */
    public String getMarkerWorld() {
        return (String) data.get("marker_world");
    }

    public int getMarkerX() {
        return coordinate("marker_x");
    }

    public int getMarkerY() {
        return coordinate("marker_y");
    }

    public int getMarkerZ() {
        return coordinate("marker_z");
    }

    /** Marks the grave recovered. The caller marks the player's data dirty. */
    public void deactivate() {
        data.put("active", false);
    }

    boolean isActive() {
        return Boolean.TRUE.equals(data.get("active"));
    }

    private int coordinate(String key) {
        return data.get(key) instanceof Number value ? value.intValue() : 0;
    }
}

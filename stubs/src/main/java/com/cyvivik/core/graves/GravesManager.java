// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.graves;

import com.cyvivik.core.RunestoneCore;
import com.cyvivik.core.player.CorePlayer;
import com.cyvivik.core.player.PlayerDataManager;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

/** Players' graves, oldest first. A player whose data is not loaded has none. */
public final class GravesManager {
    private static final GravesManager INSTANCE = new GravesManager();

    private GravesManager() {}

    /** The manager; throws IllegalStateException while the core is not enabled. */
    public static GravesManager get() {
        if (RunestoneCore.getInstance() == null) throw new IllegalStateException("RunestoneCore is not enabled");
        return INSTANCE;
    }

    public Collection<GraveRecord> getActiveGraves(UUID playerId) {
        return graves(playerId).stream().filter(GraveRecord::isActive).toList();
    }

    /** The player's last grave, active or not, or null. */
    public GraveRecord getLatestDeathRecord(UUID playerId) {
        List<GraveRecord> graves = graves(playerId);
        return graves.isEmpty() ? null : graves.get(graves.size() - 1);
    }

    private static List<GraveRecord> graves(UUID playerId) {
        CorePlayer core = PlayerDataManager.get(playerId);
        return core == null ? List.of() : core.list("graves").stream().map(GraveRecord::new).toList();
    }
}

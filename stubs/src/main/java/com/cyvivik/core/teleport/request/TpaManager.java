// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.teleport.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/** Pending teleport requests, at most one per sender, and when each sender last sent one. */
public final class TpaManager {
    private static final List<TpaRequest> REQUESTS = new ArrayList<>();
    private static final Map<UUID, Long> LAST_SENT = new HashMap<>();

    private TpaManager() {}

    public static void reset() {
        REQUESTS.clear();
        LAST_SENT.clear();
    }

    public static TpaRequest getLatestIncomingRequest(UUID playerId) {
        return latest(request -> request.targetId.equals(playerId));
    }

    public static TpaRequest getLatestOutgoingRequest(UUID playerId) {
        return latest(request -> request.senderId.equals(playerId));
    }

    private static TpaRequest latest(Predicate<TpaRequest> filter) {
        long now = System.currentTimeMillis();
        REQUESTS.removeIf(request -> request.expiresAt <= now);
        for (int i = REQUESTS.size() - 1; i >= 0; i--) {
            if (filter.test(REQUESTS.get(i))) return REQUESTS.get(i);
        }
        return null;
    }

    /** Adds the request in place of the sender's earlier one and starts the sender's cooldown. */
    static void add(TpaRequest request) {
        REQUESTS.removeIf(old -> old.senderId.equals(request.senderId));
        REQUESTS.add(request);
        LAST_SENT.put(request.senderId, System.currentTimeMillis());
    }

    static void remove(TpaRequest request) {
        REQUESTS.remove(request);
    }

    /** Milliseconds until the sender may send again; 0 or less when they may. */
    static long cooldownRemainingMillis(UUID senderId) {
        return LAST_SENT.getOrDefault(senderId, 0L) + TpaConfig.cooldownSeconds() * 1000L - System.currentTimeMillis();
    }
}

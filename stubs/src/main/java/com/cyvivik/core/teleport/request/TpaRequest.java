// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.teleport.request;

import java.util.UUID;

/** A teleport request: the sender goes to the target, or for "here" the target to the sender. */
public final class TpaRequest {
    final UUID senderId;
    final UUID targetId;
    final boolean here;
    final long expiresAt = System.currentTimeMillis() + TpaConfig.requestTimeoutSeconds() * 1000L;

    TpaRequest(UUID senderId, UUID targetId, boolean here) {
        this.senderId = senderId;
        this.targetId = targetId;
        this.here = here;
    }

    public UUID getSenderId() {
        return senderId;
    }

    public UUID getTargetId() {
        return targetId;
    }
}

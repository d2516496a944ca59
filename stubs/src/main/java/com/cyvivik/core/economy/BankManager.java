// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.economy;

import com.cyvivik.core.player.CorePlayer;
import com.cyvivik.core.player.PlayerDataManager;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/** Bank accounts, kept as the "bank" number of a player's data. */
public final class BankManager {
    private BankManager() {}

    /** The player's account, or null when they have none or their data is not loaded. */
    public static BankAccount get(UUID playerId) {
        CorePlayer core = PlayerDataManager.get(playerId);
        return core != null && core.entry.get("bank") instanceof Number ? new BankAccount(core) : null;
    }

    /** Opens an empty account for a player whose data is loaded. */
    public static BankAccount create(UUID playerId) {
        CorePlayer core = PlayerDataManager.get(playerId);
        core.entry.put("bank", 0.0);
        PlayerDataManager.markDirty(playerId);
        return new BankAccount(core);
    }

    public static CompletableFuture<Void> save(UUID playerId) {
        return PlayerDataManager.saveNow(playerId);
    }
}

// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.economy;

import com.cyvivik.core.player.CorePlayer;
import com.cyvivik.core.player.PlayerDataManager;

import java.util.UUID;

/** Players' wallets, in the primary currency only. A player whose data is not loaded has none. */
public final class EconomyProvider {
    EconomyProvider() {}

    public double getBalance(UUID playerId, String cid) {
        CorePlayer core = PlayerDataManager.get(playerId);
        return core != null && EconomyManager.isPrimary(cid) ? core.number("wallet") : 0.0;
    }

    public boolean has(UUID playerId, double amount, String cid) {
        return getBalance(playerId, cid) >= amount;
    }

    /** Fails when the wallet would go below zero. */
    public EconomyResponse withdraw(UUID playerId, String cid, double amount, String reason) {
        return change(playerId, cid, -amount);
    }

    public EconomyResponse deposit(UUID playerId, String cid, double amount, String reason) {
        return change(playerId, cid, amount);
    }

    private static EconomyResponse change(UUID playerId, String cid, double delta) {
        CorePlayer core = PlayerDataManager.get(playerId);
        return new EconomyResponse(core != null && EconomyManager.isPrimary(cid) && core.add("wallet", delta));
    }
}

// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.economy;

import com.cyvivik.core.player.CorePlayer;

/** A player's bank balance, in the primary currency only. */
public final class BankAccount {
    private final CorePlayer owner;

    BankAccount(CorePlayer owner) {
        this.owner = owner;
    }

    public double getBalance(String cid) {
        return EconomyManager.isPrimary(cid) ? owner.number("bank") : 0.0;
    }

    public boolean deposit(String cid, double amount, String reason) {
        return EconomyManager.isPrimary(cid) && owner.add("bank", amount);
    }

    /** Fails when the balance would go below zero. */
    public boolean withdraw(String cid, double amount, String reason) {
        return EconomyManager.isPrimary(cid) && owner.add("bank", -amount);
    }
}

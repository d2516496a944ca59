// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.economy;

/** Gives the wallet economy and the primary currency id. */
public final class EconomyManager {
    private static final EconomyProvider PROVIDER = new EconomyProvider();

    private EconomyManager() {}

    public static EconomyProvider getProvider() {
        return PROVIDER;
    }

    public static String getPrimaryCurrencyId() {
        return CurrencyRegistry.getPrimary().getId();
    }

    static boolean isPrimary(String cid) {
        return getPrimaryCurrencyId().equals(cid);
    }
}

// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.economy;

import com.cyvivik.core.config.CoreConfig;

/** The one currency there is: economy.primary_currency, "coins" by default. */
public final class CurrencyRegistry {
    private CurrencyRegistry() {}

    public static Currency getPrimary() {
        return new Currency(CoreConfig.getString("economy.primary_currency", "coins"));
    }
}

// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.economy;

import java.util.Locale;

import net.kyori.adventure.text.Component;

/** Shows amounts of money. */
public final class MoneyFormatter {
    private MoneyFormatter() {}

    /** For example "1,250.00 coins". */
    public static Component format(double amount, String cid) {
        return Component.text(String.format(Locale.ROOT, "%,.2f %s", amount, cid));
    }
}

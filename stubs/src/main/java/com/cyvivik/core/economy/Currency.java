// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.economy;

/** A currency, known by its id. */
public final class Currency {
    private final String id;

    Currency(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

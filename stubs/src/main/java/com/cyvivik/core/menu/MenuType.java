// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.menu;

/** The kinds of menu. */
public enum MenuType {
    PLAYER_MAIN
}

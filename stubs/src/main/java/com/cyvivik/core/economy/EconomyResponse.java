// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.economy;

/** Whether a wallet change was made. */
public record EconomyResponse(boolean isSuccess) {}

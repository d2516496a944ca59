// Stand-in for the Paper API, for building and trying RunestoneHub without a server.
package org.bukkit;

/** A position in a named world. */
public record Location(String world, double x, double y, double z) {}

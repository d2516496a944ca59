// Stand-in for the Paper API, for building and trying RunestoneHub without a server.
package org.bukkit;

/** A namespaced key. Two keys are equal when both parts are. */
public record NamespacedKey(String namespace, String key) {}

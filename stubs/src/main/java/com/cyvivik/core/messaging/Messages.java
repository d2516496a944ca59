// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.messaging;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.entity.Player;

/** Sends chat messages, given as MiniMessage strings or components. */
public final class Messages {
    private Messages() {}

    public static void sendInfo(Player player, String message) {
        player.sendMessage(MiniMessage.miniMessage().deserialize(message));
    }

    public static void sendInfo(Player player, Component message) {
        player.sendMessage(message);
    }

    public static void sendSuccess(Player player, String message) {
        sendInfo(player, message);
    }

    public static void sendSuccess(Player player, Component message) {
        player.sendMessage(message);
    }

    public static void sendError(Player player, String message) {
        sendInfo(player, message);
    }

    public static void sendError(Player player, Component message) {
        player.sendMessage(message);
    }
}

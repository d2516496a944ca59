// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.commands.brigadier.support;

import com.cyvivik.core.menu.MenuAPI;
import com.cyvivik.core.menu.MenuItem;
import com.cyvivik.core.menu.MenuType;
import com.cyvivik.core.player.CorePlayer;
import com.cyvivik.core.player.PlayerDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/** The mailbox menu: one tile per mail. Opening it marks all mail read. */
public final class MailboxMainPageSupport {
    private MailboxMainPageSupport() {}

    public static void openMailboxMain(Player player) {
        CorePlayer core = PlayerDataManager.get(player.getUniqueId());
        List<Map<String, Object>> mails = core == null ? List.of() : core.getMailboxItems();
        List<MenuItem> tiles = new ArrayList<>();
        for (Map<String, Object> mail : mails) {
            boolean read = Boolean.TRUE.equals(mail.get("read"));
            String lore = "<gray>From:</gray> <white>" + mail.get("from") + "</white>"
                + "\n<gray>Amount:</gray> <white>" + mail.getOrDefault("amt", 0) + " " + mail.getOrDefault("cur", "") + "</white>"
                + "\n<gray>Items:</gray> <white>" + (mail.get("items") instanceof List<?> items ? items.size() : 0) + "</white>"
                + "\n<gray>Read:</gray> " + (read ? "<white>yes</white>" : "<yellow>no</yellow>");
            tiles.add(MenuAPI.createSlottedItem("<gold>" + mail.get("subject") + "</gold>",
                read ? Material.PAPER : Material.WRITABLE_BOOK, lore, tiles.size(), p -> true));
            mail.put("read", true);
        }
        if (tiles.isEmpty()) {
            tiles.add(MenuAPI.createSlottedItem("<gray>No mail</gray>", Material.BARREL, "<gray>Your mailbox is empty.</gray>", 22, p -> true));
        } else {
            PlayerDataManager.markDirty(player.getUniqueId());
        }
        MenuAPI.createMenu(player.getUniqueId(), MenuType.PLAYER_MAIN, "Mailbox", tiles.toArray(new MenuItem[0]));
    }
}

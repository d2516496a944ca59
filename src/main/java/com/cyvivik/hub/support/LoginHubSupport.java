/*
 * Builds the chest menus a player reaches from the login hub (the hub itself plus its teleport,
 * market, trading, shop-picker, news and skills sub-menus) and runs the actions behind their
 * buttons. Each open method reads live state once: daily reward status, balances, mail, graves,
 * teleport requests and config. It bakes that state into MenuItem titles and lore and hands the
 * list to MenuAPI.createMenu. Click handlers re-check config and permissions at click time, then
 * act and usually reopen a menu so the display refreshes. Back buttons only call other open
 * methods, so navigation forms a tree rooted at openLoginHub. The one piece of shared state is
 * MARKET_AMOUNT_PROMPTS, which holds the chat listeners for custom bank amounts between
 * promptHubAmountInput and clearMarketAmountPrompt.
 */
package com.cyvivik.hub.support;

import com.cyvivik.core.RunestoneCore;
import com.cyvivik.core.api.RunestoneCoreAPI;
import com.cyvivik.core.api.RunestoneSkillRegistry;
import com.cyvivik.core.api.RunestoneXPService;
import com.cyvivik.core.auction.gui.AuctionMainMenu;
import com.cyvivik.core.commands.PlayerShopCommand;
import com.cyvivik.core.commands.ScoreboardCommand;
import com.cyvivik.core.commands.brigadier.support.GravesCommandsSupport;
import com.cyvivik.core.commands.brigadier.support.MailboxMainPageSupport;
import com.cyvivik.core.config.CoreConfig;
import com.cyvivik.core.dailyrewards.ClaimResult;
import com.cyvivik.core.dailyrewards.DailyRewardsService;
import com.cyvivik.core.dailyrewards.DailyRewardsStatus;
import com.cyvivik.core.economy.BankAccount;
import com.cyvivik.core.economy.BankManager;
import com.cyvivik.core.economy.Currency;
import com.cyvivik.core.economy.CurrencyRegistry;
import com.cyvivik.core.economy.EconomyManager;
import com.cyvivik.core.economy.EconomyProvider;
import com.cyvivik.core.economy.EconomyResponse;
import com.cyvivik.core.economy.MoneyFormatter;
import com.cyvivik.core.graves.GraveRecord;
import com.cyvivik.core.graves.GravesManager;
import com.cyvivik.core.menu.MenuAPI;
import com.cyvivik.core.menu.MenuItem;
import com.cyvivik.core.menu.MenuType;
import com.cyvivik.core.messaging.Messages;
import com.cyvivik.core.player.CorePlayer;
import com.cyvivik.core.player.PlayerDataManager;
import com.cyvivik.core.shop.PlayerShop;
import com.cyvivik.core.shop.ShopManager;
import com.cyvivik.core.teleport.request.TpaCommands;
import com.cyvivik.core.teleport.request.TpaConfig;
import com.cyvivik.core.teleport.request.TpaManager;
import com.cyvivik.core.teleport.request.TpaRequest;
import com.cyvivik.core.xp.ProfessionXpCurve;
import com.cyvivik.hub.RunestoneHub;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Support utilities for RunestoneHub, including the Login Hub menu.
 */
public final class LoginHubSupport {
    /**
     * All members are static; the private constructor keeps the class from being instantiated.
     */
    private LoginHubSupport() {}

    /**
     * Pending custom-amount chat listeners, keyed by player id. A key's presence is what makes
     * promptHubAmountInput refuse a second prompt. Entries are added from promptHubAmountInput and
     * removed from the chat listener, which runs on the async chat thread, and from the quit
     * handler. That mix of threads is why a ConcurrentHashMap is used.
     */
    private static final Map<UUID, Listener> MARKET_AMOUNT_PROMPTS = new ConcurrentHashMap<>();

    /**
     * Returns null instead of throwing when the core API is not available or the lookup throws.
     * Every caller therefore treats null as "daily rewards unavailable".
     */
    public static DailyRewardsService resolveDailyRewardsService() {
        if (!RunestoneCoreAPI.isAvailable()) return null;
        try {
            return RunestoneCoreAPI.get().getDailyRewardsService();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Auto-open defaults to on. A null player record and a missing toggle entry both yield true,
     * and only a stored Boolean false turns it off.
     */
    public static boolean isLoginHubAutoOpenEnabled(CorePlayer core) {
        if (core == null) return true;
        Boolean value = (Boolean) core.getToggles().get(HubConstants.LOGIN_HUB_AUTO_OPEN_TOGGLE_KEY);
        return value == null || value;
    }

    /**
     * Builds and opens the main hub, returning true only when the menu was handed to MenuAPI.
     * autoOpened suppresses the chat errors for the disabled and not-ready cases, so a join-time
     * open fails silently while a click explains why. Every daily, balance, mail and graves value
     * is sampled once here and baked into the items. The menu does not update on its own, which is
     * why the click handlers below call this method again after acting.
     */
    public static boolean openLoginHub(Player player, boolean autoOpened) {
        if (player == null || !player.isOnline()) return false;
        if (!CoreConfig.getBoolean("login_hub.enabled", true)) {
            if (!autoOpened) {
                Messages.sendError(player, "<red>Login Hub is currently disabled.</red>");
            }
            return false;
        }
        if (!MenuAPI.isReady()) {
            if (!autoOpened) {
                Messages.sendError(player, "<red>Login Hub is unavailable right now.</red>");
            }
            return false;
        }

        // Status is only fetched when the service exists and is enabled. Any exception is folded
        // into null, and every later branch reads null as unavailable: a barrier icon, "Offline"
        // in the status panel and "-" for the streak.
        DailyRewardsService dailyService = resolveDailyRewardsService();
        DailyRewardsStatus dailyStatus = null;
        if (dailyService != null && dailyService.isEnabled()) {
            try { dailyStatus = dailyService.getStatus(player.getUniqueId()); } catch (Throwable ignored) { dailyStatus = null; }
        }

        // core may be null while player data is still loading; isLoginHubAutoOpenEnabled then
        // reports enabled.
        CorePlayer core = PlayerDataManager.get(player.getUniqueId());
        boolean autoOpenEnabled = isLoginHubAutoOpenEnabled(core);

        List<MenuItem> items = new ArrayList<>();

        // The daily button has three looks. A null status gives a gray title and a barrier. A
        // claimable status gives a green title, an emerald and a click prompt. An already-claimed
        // status gives yellow with gray dye, plus the next eligible date or "Claimed for today."
        // For example, day 3 of a 7-day cycle with a streak of 10 reads "Day: 3/7 | Streak: 10".
        Material dailyIcon = Material.CLOCK;
        String dailyTitle = "<gold>Daily</gold>";
        StringBuilder dailyLore = new StringBuilder();
        dailyLore.append("<gray>Claim your daily reward.</gray>");
        if (dailyStatus == null) {
            dailyTitle = "<gray>Daily</gray>";
            dailyIcon = Material.BARRIER;
            dailyLore.append("\n<gray>Status:</gray> <red>Unavailable</red>");
        } else if (dailyStatus.canClaimToday) {
            dailyTitle = "<green>Daily</green>";
            dailyIcon = Material.EMERALD;
            dailyLore.append("\n<gray>Day:</gray> <white>").append(dailyStatus.currentCycleDay).append("/").append(dailyStatus.cycleLengthDays).append("</white>")
                .append(" <dark_gray>|</dark_gray> <gray>Streak:</gray> <aqua>").append(dailyStatus.dayStreak).append("</aqua>")
                .append("\n<yellow>Click to claim.</yellow>");
        } else {
            dailyTitle = "<yellow>Daily</yellow>";
            dailyIcon = Material.GRAY_DYE;
            dailyLore.append("\n<gray>Day:</gray> <white>").append(dailyStatus.currentCycleDay).append("/").append(dailyStatus.cycleLengthDays).append("</white>")
                .append(" <dark_gray>|</dark_gray> <gray>Streak:</gray> <aqua>").append(dailyStatus.dayStreak).append("</aqua>");
            // A blank next-eligible date is treated the same as a missing one.
            if (dailyStatus.nextEligibleDateIso != null && !dailyStatus.nextEligibleDateIso.isBlank()) {
                dailyLore.append("\n<gray>Next:</gray> <white>").append(dailyStatus.nextEligibleDateIso).append("</white>");
            } else {
                dailyLore.append("\n<yellow>Claimed for today.</yellow>");
            }
        }
        // The click handler resolves the service and status again instead of reusing the captured
        // dailyStatus. The menu may have stayed open across a day change or a claim made
        // elsewhere. Both the denied and the claimed outcomes end by reopening the hub so the
        // button shows the new state.
        items.add(MenuAPI.createSlottedItem(dailyTitle, dailyIcon, dailyLore.toString(), 19, p -> {
            DailyRewardsService service = resolveDailyRewardsService();
            if (service == null || !service.isEnabled()) {
                Messages.sendInfo(p, "<yellow>Daily rewards are unavailable right now.</yellow>");
                return true;
            }
            DailyRewardsStatus status = service.getStatus(p.getUniqueId());
            if (!status.canClaimToday) {
                // A missing or blank denyReason falls back to the generic already-claimed text.
                String reason = status.denyReason != null && !status.denyReason.isBlank()
                    ? status.denyReason
                    : "You have already claimed today's reward.";
                Messages.sendInfo(p, "<yellow>" + reason + "</yellow>");
                if (status.nextEligibleDateIso != null && !status.nextEligibleDateIso.isBlank()) {
                    Messages.sendInfo(p, "<gray>Next eligible:</gray> <white>" + status.nextEligibleDateIso + "</white>");
                }
                openLoginHub(p, false);
                return true;
            }
            // On success the streak and week counts shown come from the ClaimResult, not from the
            // status read before the claim. A failed claim with no message shows "Claim failed.".
            ClaimResult result = service.claim(p);
            if (!result.success) {
                Messages.sendError(p, "<red>" + (result.message == null ? "Claim failed." : result.message) + "</red>");
            } else {
                Messages.sendSuccess(p, "<green>" + result.message + "</green>");
                Messages.sendInfo(p, "<gray>Streak:</gray> <aqua>" + result.dayStreak
                    + "</aqua> <gray>days</gray> <dark_gray>|</dark_gray> <gray>Weeks:</gray> <aqua>"
                    + result.streakWeeks + "</aqua>");
            }
            openLoginHub(p, false);
            return true;
        }));

        // The currency id comes from the registry's primary currency when there is one, otherwise
        // from EconomyManager. A missing provider or bank account shows a formatted 0.0. Any
        // exception turns both texts into a red "Unavailable". The formatted components are
        // flattened to plain text so they can be spliced into the MiniMessage lore string.
        String walletText;
        String bankText;
        try {
            Currency primary = CurrencyRegistry.getPrimary();
            String cid = primary != null ? primary.getId() : EconomyManager.getPrimaryCurrencyId();
            EconomyProvider eco = EconomyManager.getProvider();
            double wallet = eco != null ? eco.getBalance(player.getUniqueId(), cid) : 0.0;
            BankAccount acct = BankManager.get(player.getUniqueId());
            double bank = acct != null ? acct.getBalance(cid) : 0.0;
            walletText = PlainTextComponentSerializer.plainText().serialize(MoneyFormatter.format(wallet, cid));
            bankText = PlainTextComponentSerializer.plainText().serialize(MoneyFormatter.format(bank, cid));
        } catch (Throwable t) {
            walletText = "<red>Unavailable</red>";
            bankText = "<red>Unavailable</red>";
        }

        // The status panel's daily summary is derived from the same status as the daily button, so
        // the two always agree within one menu.
        String dailyState = dailyStatus == null ? "<red>Offline</red>"
            : (dailyStatus.canClaimToday ? "<green>Ready</green>" : "<yellow>Claimed</yellow>");
        String streakText = dailyStatus == null ? "<gray>-</gray>" : ("<aqua>" + dailyStatus.dayStreak + "</aqua>");

        // The slot 13 status panel is display-only; its handler just returns true.
        items.add(MenuAPI.createSlottedItem(
            "<gold>Hub Status</gold>",
            Material.NETHER_STAR,
            "<gray>Balance:</gray> " + walletText
                + "\n<gray>Daily:</gray> " + dailyState + " <dark_gray>|</dark_gray> <gray>Streak:</gray> " + streakText
                + "\n<gray>Bank:</gray> " + bankText,
            13,
            p -> true
        ));

        // The toggle's title, icon and lore show the value read when the menu was built. The click
        // handler reads the stored value again before flipping it.
        String autoOpenTitle = autoOpenEnabled ? "<green>Auto-Open</green>" : "<gray>Auto-Open</gray>";
        Material autoOpenIcon = autoOpenEnabled ? Material.LIME_DYE : Material.GRAY_DYE;
        String autoOpenLore = "<gray>Open Login Hub on join.</gray>"
            + "\n<gray>Status:</gray> " + (autoOpenEnabled ? "<green>Enabled</green>" : "<gray>Disabled</gray>")
            + "\n<yellow>Click to toggle.</yellow>";
        items.add(MenuAPI.createSlottedItem(autoOpenTitle, autoOpenIcon, autoOpenLore, 30, p -> {
            // The player record is fetched again at click time rather than reusing core, because
            // the record captured at build time may have been null or replaced.
            CorePlayer data = PlayerDataManager.get(p.getUniqueId());
            // Until the player data has loaded there is nothing to hold the toggle, so the hub is
            // only reopened.
            if (data == null) {
                Messages.sendError(p, "<red>Your player data is still loading.</red>");
                openLoginHub(p, false);
                return true;
            }
            boolean newValue;
            // The read, flip and store happen while holding the CorePlayer's monitor. Any other
            // code that synchronizes on the same object therefore sees the toggle change as a
            // single step.
            synchronized (data) {
                boolean current = isLoginHubAutoOpenEnabled(data);
                newValue = !current;
                data.getToggles().put(HubConstants.LOGIN_HUB_AUTO_OPEN_TOGGLE_KEY, newValue);
            }
            // The record is marked dirty and an immediate save is requested. A save failure is
            // only logged; the in-memory toggle keeps its new value, and the player still gets the
            // success message.
            PlayerDataManager.markDirty(p.getUniqueId());
            PlayerDataManager.saveNow(p.getUniqueId()).exceptionally(t -> {
                RunestoneHub.getInstance().getLogger().warning("Failed to persist Login Hub auto-open preference for " + p.getUniqueId() + ": " + t.getMessage());
                return null;
            });
            Messages.sendInfo(p, newValue
                ? "<green>Login Hub auto-open enabled.</green>"
                : "<yellow>Login Hub auto-open disabled.</yellow>");
            openLoginHub(p, false);
            return true;
        }));

        // Mail
        boolean mailboxAvailable = CoreConfig.getBoolean("mailbox.enabled", true)
            && CoreConfig.getBoolean("mailbox.gui.enabled", true);
        // Player data is fetched only when mail is available. A null record gives zero unread and
        // zero claimable, and the lore shows "Loading".
        CorePlayer mailboxCore = mailboxAvailable ? PlayerDataManager.get(player.getUniqueId()) : null;
        int mailboxUnread = mailboxCore == null ? 0 : mailboxCore.getUnreadCount();
        int mailboxClaimable = mailboxCore == null ? 0 : countMailboxClaimable(mailboxCore);
        String mailboxTitle;
        Material mailboxIcon;
        String mailboxLore;
        if (!mailboxAvailable) {
            mailboxTitle = "<gray>Mail</gray>";
            mailboxIcon = Material.BARREL;
            mailboxLore = "<gray>Open your mailbox.</gray>\n<gray>Status:</gray> <red>Unavailable</red>";
        } else if (mailboxCore == null) {
            mailboxTitle = "<gold>Mail</gold>";
            mailboxIcon = Material.CHEST;
            mailboxLore = "<gray>Open your mailbox.</gray>\n<gray>Status:</gray> <yellow>Loading</yellow>\n<yellow>Click to open.</yellow>";
        } else {
            // Colour priority is claimable mail first (green, trapped chest), then unread mail
            // (yellow, chest), then none (gold, barrel). For example, 0 claimable and 2 unread
            // gives a yellow title with a chest.
            mailboxTitle = (mailboxClaimable > 0) ? "<green>Mail</green>" : (mailboxUnread > 0 ? "<yellow>Mail</yellow>" : "<gold>Mail</gold>");
            mailboxIcon = (mailboxClaimable > 0) ? Material.TRAPPED_CHEST : (mailboxUnread > 0 ? Material.CHEST : Material.BARREL);
            mailboxLore = "<gray>Open your mailbox.</gray>"
                + "\n<gray>Claimable:</gray> " + (mailboxClaimable > 0 ? "<green>" + mailboxClaimable + "</green>" : "<gray>0</gray>")
                + " <dark_gray>|</dark_gray> <gray>Unread:</gray> " + (mailboxUnread > 0 ? "<yellow>" + mailboxUnread + "</yellow>" : "<gray>0</gray>")
                + "\n<yellow>Click to open.</yellow>";
        }
        // The click uses mailboxAvailable as captured when the menu was built, not a fresh config
        // read. A config change therefore takes effect on the next open.
        items.add(MenuAPI.createSlottedItem(mailboxTitle, mailboxIcon, mailboxLore, 28, p -> {
            if (mailboxAvailable) {
                MailboxMainPageSupport.openMailboxMain(p);
            } else {
                Messages.sendInfo(p, "<gray>Mailbox coming soon.</gray>");
            }
            return true;
        }));

        // Graves
        boolean gravesEnabled = CoreConfig.getBoolean("graves.enabled", true);
        boolean gravesAvailable = gravesEnabled;
        // -1 marks an unknown count. It stays -1 when graves are disabled or the manager call
        // throws. The lore then prints "?" or leaves the active line out.
        int activeGraves = -1;
        if (gravesAvailable) {
            try {
                GravesManager mgr = GravesManager.get();
                Collection<GraveRecord> active = mgr.getActiveGraves(player.getUniqueId());
                activeGraves = active.size();
            } catch (Throwable ignored) {
                // A failing GravesManager marks graves unavailable for this menu, which routes
                // rendering to the Unavailable branch.
                gravesAvailable = false;
            }
        }
        boolean gravePerm = player.hasPermission("runestonecore.grave.use");
        boolean costEnabled = CoreConfig.getBoolean("graves.recovery.command.cost.enabled", false);
        double cost = CoreConfig.getDouble("graves.recovery.command.cost.amount", 0.0);
        String costCurrencyLabel = CoreConfig.getString("graves.recovery.command.cost.currency_label", "currency");
        boolean recoverEnabled = CoreConfig.getBoolean("graves.recovery.command.enabled", false);
        boolean cooldownEnabled = CoreConfig.getBoolean("graves.recovery.command.cooldown.enabled", false);
        // The recover cooldown is only queried when recovery could be used at all. Otherwise the
        // remaining time is 0 and the cooldown counts as inactive, so later lore cannot show a
        // cooldown to someone without access.
        boolean recoverUiAvailable = gravesEnabled && gravesAvailable && gravePerm && recoverEnabled;
        long recoverCooldownRemainingMs = recoverUiAvailable
            ? GravesCommandsSupport.getRecoverCooldownRemainingMillis(player.getUniqueId())
            : 0L;
        boolean recoverCooldownActive = recoverUiAvailable && GravesCommandsSupport.isRecoverCooldownActive(player.getUniqueId());
        String gravesTitle;
        Material gravesIcon = Material.ENDER_CHEST;
        StringBuilder gravesLore = new StringBuilder();
        gravesLore.append("<gray>View graves and recovery options.</gray>");
        // Branch order sets precedence: unavailable beats no permission, which beats the full
        // view. A player without the permission still sees the active grave count when it is
        // known.
        if (!gravesEnabled || !gravesAvailable) {
            gravesTitle = "<gray>Graves</gray>";
            gravesLore.append("\n<gray>Status:</gray> <red>Unavailable</red>");
        } else if (!gravePerm) {
            gravesTitle = "<gray>Graves</gray>";
            gravesLore.append("\n<gray>Status:</gray> <red>No Access</red>");
            if (activeGraves >= 0) gravesLore.append("\n<gray>Active:</gray> <white>").append(activeGraves).append("</white>");
        } else {
            boolean hasActiveGraves = activeGraves > 0;
            // A yellow title flags something to act on: a recover cooldown in progress or at least
            // one active grave.
            gravesTitle = (recoverCooldownActive || hasActiveGraves) ? "<yellow>Graves</yellow>" : "<gold>Graves</gold>";
            GravesManager mgr = GravesManager.get();
            // The full view shows the latest death record's world and coordinates. The marker
            // block is added only when the record has a marker world. With no record, the lore
            // shows "No active grave".
            GraveRecord latest = mgr.getLatestDeathRecord(player.getUniqueId());
            if (latest != null) {
                gravesLore.append("\n<gray>Latest Death:</gray>");
                gravesLore.append("\n  <gray>Death World:</gray> <white>").append(latest.getDeathWorld()).append("</white>");
                gravesLore.append("\n  <gray>Death XYZ:</gray> <white>")
                    .append(latest.getDeathX()).append(", ")
                    .append(latest.getDeathY()).append(", ")
                    .append(latest.getDeathZ()).append("</white>");
                if (latest.getMarkerWorld() != null) {
                    gravesLore.append("\n  <gray>Marker World:</gray> <white>").append(latest.getMarkerWorld()).append("</white>");
                    gravesLore.append("\n  <gray>Marker XYZ:</gray> <white>")
                        .append(latest.getMarkerX()).append(", ")
                        .append(latest.getMarkerY()).append(", ")
                        .append(latest.getMarkerZ()).append("</white>");
                }
            } else {
                gravesLore.append("\n<gray>Status:</gray> <white>No active grave</white>");
            }

            // The recover state is only appended when recovery by command is enabled. The active
            // count is shown either way, yellow when above zero.
            if (recoverEnabled) {
                gravesLore.append("\n<gray>Active:</gray> ")
                    .append(activeGraves >= 0 ? (hasActiveGraves ? ("<yellow>" + activeGraves + "</yellow>") : "<white>0</white>") : "<gray>?</gray>")
                    .append(" <dark_gray>|</dark_gray> <gray>Recover:</gray> ")
                    .append(recoverCooldownActive ? "<red>Cooldown</red>" : "<green>Ready</green>");
            } else {
                gravesLore.append("\n<gray>Active:</gray> ")
                    .append(activeGraves >= 0 ? (hasActiveGraves ? ("<yellow>" + activeGraves + "</yellow>") : "<white>0</white>") : "<gray>?</gray>");
            }

            // Cooldown seconds round up, with a minimum of 1: 1500 ms gives (1500 + 999) / 1000 =
            // 2 s, and 1 ms gives 1 s. When no cooldown is shown, the lore instead gives the
            // recover cost (if cost and recovery are both enabled) or the open prompt.
            if (cooldownEnabled && recoverUiAvailable && recoverCooldownActive) {
                long remainingSeconds = Math.max(1L, (recoverCooldownRemainingMs + 999L) / 1000L);
                gravesLore.append("\n<gray>Cooldown:</gray> <yellow>").append(remainingSeconds).append("s</yellow>");
            } else {
                if (costEnabled && recoverEnabled) {
                    // The cost is printed as the raw double with the configured label, so 25.0
                    // shows as "25.0 currency" under the default label.
                    gravesLore.append("\n<gray>Recover Cost:</gray> <gold>").append(cost).append("</gold> <gray>").append(costCurrencyLabel).append("</gray>");
                } else {
                    gravesLore.append("\n<yellow>Click to open.</yellow>");
                }
            }
        }
        // The click re-checks the config flag, the manager and the permission, in that order,
        // before running /grave as the player. The build-time flags may be stale by the time of
        // the click.
        items.add(MenuAPI.createSlottedItem(gravesTitle, gravesIcon, gravesLore.toString(), 20, p -> {
            if (!CoreConfig.getBoolean("graves.enabled", true)) {
                Messages.sendError(p, "<red>Graves are currently disabled.</red>");
                return true;
            }
            // GravesManager.get() is called only to see whether it throws; its result is not used.
            try { GravesManager.get(); } catch (Throwable ignored) {
                Messages.sendInfo(p, "<yellow>Graves are unavailable right now.</yellow>");
                return true;
            }
            if (!p.hasPermission("runestonecore.grave.use")) {
                Messages.sendError(p, "<red>You do not have permission to use this command.</red>");
                return true;
            }
            p.performCommand("grave");
            return true;
        }));

        // Row 2: Spawn / Home / Set Home / Teleport
        items.add(MenuAPI.createSlottedItem("<gold>Spawn</gold>", Material.RECOVERY_COMPASS,
            "<gray>Go to spawn.</gray>\n<yellow>Click to teleport.</yellow>", 11, p -> { p.performCommand("spawn"); return true; }));
        // The Spawn, Home and Set Home buttons dispatch the player's own commands through
        // performCommand. Those commands' permission checks and messages apply unchanged, and the
        // menu adds no checks of its own.
        items.add(MenuAPI.createSlottedItem("<gold>Home</gold>", Material.COMPASS,
            "<gray>Go to your home.</gray>\n<yellow>Click to teleport.</yellow>", 12, p -> { p.performCommand("home"); return true; }));
        items.add(MenuAPI.createSlottedItem("<yellow>Set Home</yellow>", Material.LODESTONE,
            "<gray>Set your current home point.</gray>\n<yellow>Click to set.</yellow>", 14, p -> { p.performCommand("sethome"); return true; }));
        // Opens the teleport sub-menu, which has its own Back button to this hub.
        items.add(MenuAPI.createSlottedItem("<aqua>Teleport</aqua>", Material.ENDER_PEARL,
            "<gray>Open player travel tools.</gray>\n<yellow>Click to open.</yellow>", 15, p -> {
                openLoginHubTeleport(p);
                return true;
            }));

        // Market
        items.add(MenuAPI.createSlottedItem("<green>Market & Trading</green>", Material.EMERALD,
            "<gray>Browse bank, auction house, and player shops.</gray>\n<yellow>Click to open.</yellow>", 24, p -> {
                openLoginHubMarket(p);
                return true;
            }));

        // Skills
        items.add(MenuAPI.createSlottedItem("<aqua>Skills</aqua>", Material.ENCHANTED_BOOK,
            "<gray>View your skill progression.</gray>\n<yellow>Click to open.</yellow>", 29, p -> {
                openLoginHubSkills(p);
                return true;
            }));

        // Row 4: Stats
        items.add(MenuAPI.createSlottedItem("<gold>Stats</gold>", Material.KNOWLEDGE_BOOK,
            "<gray>View your combat & player stats.</gray>\n<yellow>Click to view.</yellow>", 33, p -> {
                // A new ScoreboardCommand is created per click only to reuse its stats display for
                // this player.
                new ScoreboardCommand().handleStats(p);
                return true;
            }));

        boolean newsEnabled = CoreConfig.getBoolean("login_hub.news.enabled", true);
        String newsButtonTitle = CoreConfig.getString("login_hub.news.button_title", "<yellow>News</yellow>");
        String newsButtonSubtitle = CoreConfig.getString("login_hub.news.button_subtitle", "<gray>Read the latest server updates.</gray>");
        // getLoginHubNewsEntries returns an empty list when the news section is missing. The
        // isEmpty branch therefore also covers absent config.
        List<LoginHubNewsEntry> newsEntries = getLoginHubNewsEntries();
        StringBuilder newsLore = new StringBuilder(newsButtonSubtitle);
        Material newsIcon;
        if (!newsEnabled) {
            newsIcon = Material.BARRIER;
            newsLore.append("\n<gray>Status:</gray> <red>Unavailable</red>");
        } else if (newsEntries.isEmpty()) {
            newsIcon = Material.PAPER;
            newsLore.append("\n<gray>Status:</gray> <yellow>No updates yet</yellow>");
        } else {
            // Only the first configured entry is previewed, with its title cut to 48 characters by
            // truncate.
            LoginHubNewsEntry latest = newsEntries.get(0);
            newsIcon = Material.PAPER;
            newsLore.append("\n<gray>Latest:</gray> ").append(truncate(latest.title(), 48));
            newsLore.append("\n<yellow>Click to view.</yellow>");
        }
        // The click checks the news flag again, so disabling news in config stops the viewer even
        // from a menu built earlier.
        items.add(MenuAPI.createSlottedItem(newsButtonTitle, newsIcon, newsLore.toString(), 31, p -> {
            if (!CoreConfig.getBoolean("login_hub.news.enabled", true)) {
                Messages.sendInfo(p, "<gray>Server updates viewer is disabled.</gray>");
                return true;
            }
            openLoginHubNews(p);
            return true;
        }));

        items.add(MenuAPI.createSlottedItem("<red>Close</red>", Material.BARRIER, "<gray>Close menu</gray>", 49, p -> {
            MenuAPI.closeMenu(p.getUniqueId());
            return true;
        }));

        // The hub title is configurable. Every menu in this class uses MenuType.PLAYER_MAIN, so
        // opening a sub-menu replaces the current one for the player.
        String title = CoreConfig.getString("login_hub.menu_title", "<gold>Login Hub</gold>");
        MenuAPI.createMenu(player.getUniqueId(), MenuType.PLAYER_MAIN, title, items.toArray(new MenuItem[0]));
        return true;
    }

    /**
     * Builds the teleport sub-menu: a status panel, two request buttons that open the player
     * picker, accept, deny and cancel buttons that delegate to TpaCommands, and a toggle for
     * receiving requests. Lore reflects values read on open. The two request handlers re-check the
     * TPA flag and permission before opening the picker. Accept, deny, cancel and toggle pass the
     * player straight to TpaCommands and leave all checks there.
     */
    public static void openLoginHubTeleport(Player player) {
        if (player == null || !player.isOnline()) return;
        if (!MenuAPI.isReady()) {
            Messages.sendError(player, "<red>Player travel tools are unavailable right now.</red>");
            return;
        }

        List<MenuItem> items = new ArrayList<>();
        boolean tpaEnabled = TpaConfig.isEnabled();
        boolean hasPermission = player.hasPermission("runestonecore.tpa.use");
        CorePlayer core = PlayerDataManager.get(player.getUniqueId());
        // A player whose data has not loaded yet is shown as accepting requests.
        boolean acceptsRequests = core == null || core.isAllowTpa();

        // The latest incoming and outgoing requests are read once. Their counterpart names are
        // resolved for the lore and stay null when there is no request.
        TpaRequest incoming = TpaManager.getLatestIncomingRequest(player.getUniqueId());
        TpaRequest outgoing = TpaManager.getLatestOutgoingRequest(player.getUniqueId());
        String incomingName = incoming != null ? resolvePlayerName(incoming.getSenderId()) : null;
        String outgoingName = outgoing != null ? resolvePlayerName(outgoing.getTargetId()) : null;

        String statusTitle = tpaEnabled ? "<green>Teleport Status</green>" : "<red>Teleport Status</red>";
        Material statusIcon = tpaEnabled ? Material.LIME_DYE : Material.BARRIER;
        String statusLore = "<gray>TPA System:</gray> " + (tpaEnabled ? "<green>Enabled</green>" : "<red>Disabled</red>")
            + "\n<gray>Access:</gray> " + (hasPermission ? "<green>Allowed</green>" : "<red>No Permission</red>")
            + "\n<gray>Requests:</gray> " + (acceptsRequests ? "<green>Enabled</green>" : "<red>Disabled</red>")
            + "\n<gray>Cooldown:</gray> <white>" + TpaConfig.cooldownSeconds() + "s</white>"
            + "\n<gray>Timeout:</gray> <white>" + TpaConfig.requestTimeoutSeconds() + "s</white>"
            + "\n<gray>Cross-World:</gray> " + (TpaConfig.allowCrossWorld() ? "<green>Allowed</green>" : "<red>Blocked</red>");
        // The status panel is display-only; the cooldown, timeout and cross-world values come
        // straight from TpaConfig when the menu opens.
        items.add(MenuAPI.createSlottedItem(statusTitle, statusIcon, statusLore, 4, p -> true));

        String tpaRequestLore;
        // The lore names the first blocking reason: TPA disabled on the server beats a missing
        // permission.
        if (!tpaEnabled) tpaRequestLore = "<red>Teleport requests disabled by server.</red>";
        else if (!hasPermission) tpaRequestLore = "<red>You do not have permission to send teleport requests.</red>";
        else tpaRequestLore = "<gray>Choose a player from the list.</gray>";
        items.add(MenuAPI.createSlottedItem(
            tpaEnabled && hasPermission ? "<aqua>Request Teleport to Player</aqua>" : "<gray>Request Teleport to Player</gray>",
            Material.ENDER_PEARL,
            tpaRequestLore,
            19,
            p -> {
                if (!TpaConfig.isEnabled()) {
                    Messages.sendError(p, "<red>TPA is currently disabled.</red>");
                    return true;
                }
                if (!p.hasPermission("runestonecore.tpa.use")) {
                    Messages.sendError(p, "<red>You do not have permission to send teleport requests.</red>");
                    return true;
                }
                // false opens the picker in /tpa mode, where the clicker asks to go to the chosen
                // player.
                openLoginHubTeleportPicker(p, false);
                return true;
            }
        ));

        String tpaHereLore;
        if (!tpaEnabled) tpaHereLore = "<red>Teleport requests disabled by server.</red>";
        else if (!hasPermission) tpaHereLore = "<red>You do not have permission to send teleport requests.</red>";
        else tpaHereLore = "<gray>Choose a player from the list.</gray>";
        items.add(MenuAPI.createSlottedItem(
            tpaEnabled && hasPermission ? "<aqua>Request Player to Teleport to You</aqua>" : "<gray>Request Player to Teleport to You</gray>",
            Material.CHORUS_FRUIT,
            tpaHereLore,
            20,
            p -> {
                if (!TpaConfig.isEnabled()) {
                    Messages.sendError(p, "<red>TPA is currently disabled.</red>");
                    return true;
                }
                if (!p.hasPermission("runestonecore.tpa.use")) {
                    Messages.sendError(p, "<red>You do not have permission to send teleport requests.</red>");
                    return true;
                }
                // true opens the picker in /tpahere mode, where the chosen player is asked to come
                // to the clicker.
                openLoginHubTeleportPicker(p, true);
                return true;
            }
        ));

        String acceptLore;
        String denyLore;
        // Disabled TPA overrides the request lore even when a request exists. Accept and deny
        // describe the same incoming sender.
        if (!tpaEnabled) {
            acceptLore = "<red>Teleport requests disabled.</red>";
            denyLore = "<red>Teleport requests disabled.</red>";
        } else if (incoming == null) {
            acceptLore = "<gray>No pending request</gray>";
            denyLore = "<gray>No pending request</gray>";
        } else {
            acceptLore = "<gray>Incoming from:</gray> <green>" + incomingName + "</green>\n<yellow>Click to accept.</yellow>";
            denyLore = "<gray>Incoming from:</gray> <green>" + incomingName + "</green>\n<yellow>Click to deny.</yellow>";
        }
        items.add(MenuAPI.createSlottedItem(
            (incoming != null && tpaEnabled) ? "<green>Accept Request</green>" : "<gray>Accept Request</gray>",
            Material.LIME_CONCRETE,
            acceptLore,
            21,
            p -> {
                // Only the player is passed, so which pending request gets accepted is decided
                // inside TpaCommands, not taken from the request shown in the lore.
                TpaCommands.tpaccept(p);
                return true;
            }
        ));
        items.add(MenuAPI.createSlottedItem(
            (incoming != null && tpaEnabled) ? "<red>Deny Request</red>" : "<gray>Deny Request</gray>",
            Material.RED_CONCRETE,
            denyLore,
            22,
            p -> {
                TpaCommands.tpdeny(p);
                return true;
            }
        ));

        String cancelLore;
        if (!tpaEnabled) cancelLore = "<red>Teleport requests disabled.</red>";
        else if (outgoing == null) cancelLore = "<gray>No outgoing request</gray>";
        else cancelLore = "<gray>Outgoing to:</gray> <green>" + outgoingName + "</green>\n<yellow>Click to cancel.</yellow>";
        items.add(MenuAPI.createSlottedItem(
            (outgoing != null && tpaEnabled) ? "<yellow>Cancel Outgoing</yellow>" : "<gray>Cancel Outgoing</gray>",
            Material.ORANGE_CONCRETE,
            cancelLore,
            23,
            p -> {
                TpaCommands.tpacancel(p);
                return true;
            }
        ));

        items.add(MenuAPI.createSlottedItem(
            acceptsRequests ? "<green>Requests Toggle</green>" : "<red>Requests Toggle</red>",
            acceptsRequests ? Material.LEVER : Material.TRIPWIRE_HOOK,
            "<gray>Current:</gray> " + (acceptsRequests ? "<green>Enabled</green>" : "<red>Disabled</red>")
                + "\n<gray>Controls incoming teleport requests.</gray>"
                + "\n<gray>Blocks <yellow>/tpa</yellow> and <yellow>/tpahere</yellow> from other players when disabled.</gray>"
                + "\n<yellow>Click to toggle.</yellow>",
            24,
            p -> {
                // The toggle runs first, then the teleport menu is rebuilt in a scheduled task so
                // it shows the new setting. Without a plugin instance the menu is not refreshed.
                TpaCommands.tptoggle(p);
                RunestoneCore plugin = RunestoneCore.getInstance();
                if (plugin != null) {
                    Bukkit.getScheduler().runTask(plugin, () -> openLoginHubTeleport(p));
                }
                return true;
            }
        ));

        // The TPA Tools panel is display-only; it lists the chat commands behind these buttons.
        items.add(MenuAPI.createSlottedItem(
            "<gold>TPA Tools</gold>",
            Material.PAPER,
            "<gray>Requests:</gray> <yellow>/tpa</yellow>, <yellow>/tpahere</yellow>\n<gray>Manage:</gray> <yellow>/tpaccept</yellow>, <yellow>/tpdeny</yellow>, <yellow>/tpacancel</yellow>\n<gray>Toggle:</gray> <yellow>/tptoggle</yellow>",
            31,
            p -> true
        ));

        items.add(MenuAPI.createSlottedItem("<yellow>Back</yellow>", Material.ARROW, "<gray>Return to Hub</gray>", 45, p -> {
            openLoginHub(p, false);
            return true;
        }));

        items.add(MenuAPI.createSlottedItem("<red>Close</red>", Material.BARRIER, "<gray>Close menu</gray>", 49, p -> {
            MenuAPI.closeMenu(p.getUniqueId());
            return true;
        }));

        // The teleport menu title is fixed here, unlike the configurable hub title.
        MenuAPI.createMenu(player.getUniqueId(), MenuType.PLAYER_MAIN, "<aqua>Player Teleport</aqua>", items.toArray(new MenuItem[0]));
    }

    /**
     * Moves amt of the primary currency from the wallet (EconomyProvider) into the bank account.
     * It withdraws from the wallet first, then deposits into the bank. If the bank deposit fails
     * it tries to put the money back into the wallet. It always returns true, so it can serve
     * directly as a click result. Every exit reopens the market menu so the balances refresh.
     */
    public static boolean hubDeposit(Player p, double amt) {
        try {
            EconomyProvider eco = EconomyManager.getProvider();
            Currency primary = CurrencyRegistry.getPrimary();
            String cid = primary != null ? primary.getId() : EconomyManager.getPrimaryCurrencyId();
            // A null or empty currency id is treated the same as a missing provider.
            if (eco == null || cid == null || cid.isEmpty()) {
                Messages.sendError(p, "Economy unavailable");
                openLoginHubMarket(p);
                return true;
            }
            // Written as !(amt > 0.0) so NaN is rejected too, since every comparison with NaN is
            // false and amt <= 0.0 would let it through.
            if (!(amt > 0.0)) {
                Messages.sendError(p, "Invalid amount");
                openLoginHubMarket(p);
                return true;
            }
            // Funds are checked before withdrawing so the usual shortfall gets a clear message.
            // The withdraw response is still checked below.
            if (!eco.has(p.getUniqueId(), amt, cid)) {
                Messages.sendError(p, "Not enough wallet funds");
                openLoginHubMarket(p);
                return true;
            }
            EconomyResponse w = eco.withdraw(p.getUniqueId(), cid, amt, "hub:deposit");
            if (w == null || !w.isSuccess()) {
                Messages.sendError(p, "Wallet withdraw failed");
                openLoginHubMarket(p);
                return true;
            }

            // A missing bank account is created on first deposit; hubWithdraw instead refuses when
            // there is no account.
            BankAccount acct = BankManager.get(p.getUniqueId());
            if (acct == null) {
                acct = BankManager.create(p.getUniqueId());
            }
            boolean bankOk = acct.deposit(cid, amt, "hub:deposit");
            if (!bankOk) {
                // The refund uses its own reason tag so it can be told apart from the original
                // withdrawal. The message tells the player whether the money made it back.
                EconomyResponse refund = eco.deposit(p.getUniqueId(), cid, amt, "hub:deposit_refund");
                if (refund != null && refund.isSuccess()) {
                    Messages.sendError(p, "Deposit failed. Funds refunded to wallet.");
                } else {
                    Messages.sendError(p, "Deposit failed and refund failed. Contact staff.");
                }
                openLoginHubMarket(p);
                return true;
            }
            // The save returns a future. Only a failure produces a message, and the success
            // message below is sent without waiting for the save.
            BankManager.save(p.getUniqueId())
                .exceptionally(ex -> {
                    Messages.sendError(p, "Bank save failed. Contact staff if balance looks wrong.");
                    return null;
                });

            Messages.sendSuccess(p, Component.text("Deposited ")
                .append(MoneyFormatter.format(amt, cid)));

            openLoginHubMarket(p);
            return true;
        } catch (Throwable t) {
            Messages.sendError(p, "Deposit failed");
            openLoginHubMarket(p);
            return true;
        }
    }

    /**
     * Mirrors hubDeposit in the other direction. It checks the bank balance, takes the amount out
     * of the bank first, then pays it into the wallet. If the wallet deposit fails it returns the
     * amount to the bank. It always returns true and reopens the market menu on every exit.
     */
    public static boolean hubWithdraw(Player p, double amt) {
        try {
            EconomyProvider eco = EconomyManager.getProvider();
            Currency primary = CurrencyRegistry.getPrimary();
            String cid = primary != null ? primary.getId() : EconomyManager.getPrimaryCurrencyId();
            if (eco == null || cid == null || cid.isEmpty()) {
                Messages.sendError(p, "Economy unavailable");
                openLoginHubMarket(p);
                return true;
            }
            if (!(amt > 0.0)) {
                Messages.sendError(p, "Invalid amount");
                openLoginHubMarket(p);
                return true;
            }
            // No account is created here; a player who never deposited gets "No bank account yet".
            BankAccount acct = BankManager.get(p.getUniqueId());
            if (acct == null) {
                Messages.sendError(p, "No bank account yet");
                openLoginHubMarket(p);
                return true;
            }
            // Doubles are compared directly: a bank balance of 499.99 against 500 is refused
            // before anything is withdrawn.
            double bal = acct.getBalance(cid);
            if (bal < amt) {
                Messages.sendError(p, "Not enough bank funds");
                openLoginHubMarket(p);
                return true;
            }

            boolean bankOut = acct.withdraw(cid, amt, "hub:withdraw");
            if (!bankOut) {
                Messages.sendError(p, "Bank withdraw failed");
                openLoginHubMarket(p);
                return true;
            }

            EconomyResponse d = eco.deposit(p.getUniqueId(), cid, amt, "hub:withdraw");
            if (d == null || !d.isSuccess()) {
                // On a failed wallet deposit the amount is deposited back into the bank and a save
                // is requested. The message depends on whether that refund succeeded.
                boolean refund = acct.deposit(cid, amt, "hub:withdraw_refund");
                BankManager.save(p.getUniqueId());
                if (!refund) {
                    Messages.sendError(p, "Wallet deposit failed and bank refund failed. Contact staff.");
                } else {
                    Messages.sendError(p, "Withdraw failed. Funds returned to bank.");
                }
                openLoginHubMarket(p);
                return true;
            }
            BankManager.save(p.getUniqueId())
                .exceptionally(ex -> {
                    Messages.sendError(p, "Bank save failed. Contact staff if balance looks wrong.");
                    return null;
                });

            Messages.sendSuccess(p, Component.text("Withdrew ")
                .append(MoneyFormatter.format(amt, cid)));

            openLoginHubMarket(p);
            return true;
        } catch (Throwable t) {
            Messages.sendError(p, "Withdraw failed");
            openLoginHubMarket(p);
            return true;
        }
    }

    /**
     * Builds the market menu. It has an account panel with wallet and bank balances, fixed deposit
     * and withdraw buttons for 100, 500 and 2,000, and custom-amount buttons that switch to chat
     * input. It also links to the auction house, the player-shop picker and the trading menu.
     * Fixed-amount handlers return hubDeposit or hubWithdraw directly; those always return true
     * and reopen this menu afterwards.
     */
    public static void openLoginHubMarket(Player player) {
        if (player == null || !player.isOnline()) return;
        if (!MenuAPI.isReady()) {
            Messages.sendError(player, "<red>Market is unavailable right now.</red>");
            return;
        }

        List<MenuItem> items = new ArrayList<>();
        String infoLore;
        // Balances are read the same way as in the hub status panel, and any failure shows both as
        // Unavailable.
        try {
            Currency primary = CurrencyRegistry.getPrimary();
            String cid = primary != null ? primary.getId() : EconomyManager.getPrimaryCurrencyId();
            EconomyProvider eco = EconomyManager.getProvider();
            double wallet = eco != null ? eco.getBalance(player.getUniqueId(), cid) : 0.0;
            BankAccount acct = BankManager.get(player.getUniqueId());
            double bank = acct != null ? acct.getBalance(cid) : 0.0;
            String walletText = PlainTextComponentSerializer.plainText().serialize(MoneyFormatter.format(wallet, cid));
            String bankText = PlainTextComponentSerializer.plainText().serialize(MoneyFormatter.format(bank, cid));
            infoLore = "<gray>Wallet:</gray> " + walletText + "\n<gray>Bank:</gray> " + bankText;
        } catch (Throwable t) {
            infoLore = "<gray>Wallet:</gray> <red>Unavailable</red>\n<gray>Bank:</gray> <red>Unavailable</red>";
        }
        items.add(MenuAPI.createSlottedItem("<gold>Account</gold>", Material.PAPER, infoLore, 4, p -> true));

        // Deposits (Wallet -> Bank)
        items.add(MenuAPI.createSlottedItem("<green>Deposit 100</green>", Material.GOLD_NUGGET, "<gray>Wallet -> Bank</gray>", 19, p -> hubDeposit(p, 100.0)));
        items.add(MenuAPI.createSlottedItem("<green>Deposit 500</green>", Material.GOLD_INGOT, "<gray>Wallet -> Bank</gray>", 20, p -> hubDeposit(p, 500.0)));
        items.add(MenuAPI.createSlottedItem("<green>Deposit 2,000</green>", Material.EMERALD, "<gray>Wallet -> Bank</gray>", 21, p -> hubDeposit(p, 2000.0)));
        items.add(MenuAPI.createSlottedItem(
            "<aqua>Deposit Custom Amount</aqua>",
            Material.NAME_TAG,
            "<gray>Type custom amount in chat</gray>",
            22,
            p -> {
                // true selects the deposit direction for the chat prompt; the prompt closes this
                // menu while it waits.
                promptHubAmountInput(p, true);
                return true;
            }
        ));

        // Withdrawals (Bank -> Wallet)
        items.add(MenuAPI.createSlottedItem("<yellow>Withdraw 100</yellow>", Material.GOLD_NUGGET, "<gray>Bank -> Wallet</gray>", 28, p -> hubWithdraw(p, 100.0)));
        items.add(MenuAPI.createSlottedItem("<yellow>Withdraw 500</yellow>", Material.GOLD_INGOT, "<gray>Bank -> Wallet</gray>", 29, p -> hubWithdraw(p, 500.0)));
        items.add(MenuAPI.createSlottedItem("<yellow>Withdraw 2,000</yellow>", Material.EMERALD, "<gray>Bank -> Wallet</gray>", 30, p -> hubWithdraw(p, 2000.0)));
        items.add(MenuAPI.createSlottedItem(
            "<aqua>Withdraw Custom Amount</aqua>",
            Material.WRITABLE_BOOK,
            "<gray>Type custom amount in chat</gray>",
            31,
            p -> {
                promptHubAmountInput(p, false);
                return true;
            }
        ));

        // Market services
        items.add(MenuAPI.createSlottedItem("<gold>Auction House</gold>", Material.LECTERN, "<gray>Open AH</gray>", 23, p -> {
            new AuctionMainMenu(p).open();
            return true;
        }));
        items.add(MenuAPI.createSlottedItem("<gold>Player Shops</gold>", Material.CHEST, "<gray>Select another player's shop</gray>", 25, p -> {
            // false makes the picker's Back button return to this market menu rather than to
            // Trading.
            openLoginHubOtherPlayerShopPicker(p, false);
            return true;
        }));

        items.add(MenuAPI.createSlottedItem("<aqua>Trading</aqua>", Material.WRITABLE_BOOK, "<gray>Open trading tools</gray>", 24, p -> {
            openLoginHubTrading(p);
            return true;
        }));

        items.add(MenuAPI.createSlottedItem("<yellow>Back</yellow>", Material.ARROW, "<gray>Return to Hub</gray>", 45, p -> {
            openLoginHub(p, false);
            return true;
        }));

        items.add(MenuAPI.createSlottedItem("<red>Close</red>", Material.BARRIER, "<gray>Close menu</gray>", 49, p -> {
            MenuAPI.closeMenu(p.getUniqueId());
            return true;
        }));

        MenuAPI.createMenu(player.getUniqueId(), MenuType.PLAYER_MAIN, "<aqua>Market & Services</aqua>", items.toArray(new MenuItem[0]));
    }

    /**
     * Closes the menu and registers a one-shot listener that takes the player's next chat line as
     * an amount. A second request while one is pending only repeats the hint and keeps the first
     * prompt. The first chat message ends the prompt whatever it says. "cancel" reopens the
     * market. Text that parsePositiveAmount rejects reopens it with an error. A valid number runs
     * hubDeposit or hubWithdraw, which reopen the market themselves.
     */
    private static void promptHubAmountInput(Player player, boolean depositFlow) {
        if (player == null || !player.isOnline()) return;
        RunestoneCore plugin = RunestoneCore.getInstance();
        // The scheduler needs the core plugin instance, so without it the prompt is refused and
        // the market is shown again.
        if (plugin == null) {
            Messages.sendError(player, "<red>Custom amount input is unavailable right now.</red>");
            openLoginHubMarket(player);
            return;
        }

        UUID playerId = player.getUniqueId();
        if (MARKET_AMOUNT_PROMPTS.containsKey(playerId)) {
            Messages.sendInfo(player, "<yellow>You already have a pending amount prompt. Type a number or 'cancel'.</yellow>");
            return;
        }

        // The menu is closed before the instructions are sent so the player can type into chat.
        MenuAPI.closeMenu(playerId);
        String actionWord = depositFlow ? "deposit" : "withdraw";
        Messages.sendInfo(player, "<yellow>Enter a " + actionWord + " amount in chat.</yellow>");
        Messages.sendInfo(player, "<gray>Numbers only. Example: <white>2000</white>. Type <white>cancel</white> to abort.</gray>");

        Listener listener = new Listener() {
            // HIGHEST handlers run after every priority except MONITOR, so this cancellation is
            // what the remaining handlers see.
            @EventHandler(priority = EventPriority.HIGHEST)
            public void onChat(AsyncChatEvent event) {
                // Every player's chat reaches this listener; messages from anyone other than the
                // prompted player pass through untouched.
                if (!event.getPlayer().getUniqueId().equals(playerId)) return;
                // Cancelling and clearing the viewers keep the typed amount out of public chat. If
                // the viewer set cannot be cleared, the exception is ignored.
                event.setCancelled(true);
                try { event.viewers().clear(); } catch (Throwable ignored) {}
                String raw = PlainTextComponentSerializer.plainText().serialize(event.message()).trim();
                // The prompt is removed before the input is examined. Any message, valid or not,
                // therefore ends it, and the player must click the button again to retry.
                clearMarketAmountPrompt(playerId);
                if (raw.equalsIgnoreCase("cancel")) {
                    Messages.sendInfo(player, "<gray>Custom " + actionWord + " cancelled.</gray>");
                    // AsyncChatEvent is delivered off the main server thread, so menu and economy
                    // work is handed back with runTask. The player is looked up again by id there
                    // in case they left in between.
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        Player online = Bukkit.getPlayer(playerId);
                        if (online != null && online.isOnline()) {
                            openLoginHubMarket(online);
                        }
                    });
                    return;
                }
                // The captured player object is only used for messages; the economy call below
                // uses the freshly looked-up online player.
                Double amount = parsePositiveAmount(raw);
                if (amount == null) {
                    Messages.sendError(player, "<red>Invalid amount. Use numbers only (example: 25000).</red>");
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        Player online = Bukkit.getPlayer(playerId);
                        if (online != null && online.isOnline()) {
                            openLoginHubMarket(online);
                        }
                    });
                    return;
                }
                // depositFlow keeps the direction chosen when the prompt opened, whichever market
                // button was used.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    Player online = Bukkit.getPlayer(playerId);
                    if (online == null || !online.isOnline()) return;
                    if (depositFlow) hubDeposit(online, amount);
                    else hubWithdraw(online, amount);
                });
            }

            // Leaving the server drops the pending prompt, so the listener does not stay
            // registered and a later session can open a new one.
            @EventHandler
            public void onQuit(PlayerQuitEvent event) {
                if (!event.getPlayer().getUniqueId().equals(playerId)) return;
                clearMarketAmountPrompt(playerId);
            }
        };
        // The entry is stored before registration, so the pending check above sees the prompt as
        // soon as this method returns.
        MARKET_AMOUNT_PROMPTS.put(playerId, listener);
        Bukkit.getPluginManager().registerEvents(listener, plugin);
    }

    /**
     * Removes the entry and unregisters the listener from every handler list. remove returns null
     * on a later call, so a second call (for example quit after chat) does nothing.
     */
    private static void clearMarketAmountPrompt(UUID playerId) {
        Listener listener = MARKET_AMOUNT_PROMPTS.remove(playerId);
        if (listener != null) {
            try { HandlerList.unregisterAll(listener); } catch (Throwable ignored) {}
        }
    }

    /**
     * Accepts digits with an optional fractional part, after removing all commas and trimming.
     * "2,000" becomes 2000.0 and "1,2,3" becomes 123.0. "-5", "1e3", ".5" and "5." fail the
     * pattern. Zero is rejected, and so is a string of hundreds of digits, which parses to
     * infinity. Callers read null as invalid input.
     */
    private static Double parsePositiveAmount(String raw) {
        if (raw == null) return null;
        String normalized = raw.replace(",", "").trim();
        if (!normalized.matches("\\d+(?:\\.\\d+)?")) return null;
        try {
            double value = Double.parseDouble(normalized);
            if (!Double.isFinite(value) || value <= 0.0) return null;
            return value;
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Starts the teleport picker on page 1.
     */
    private static void openLoginHubTeleportPicker(Player player, boolean requestHere) {
        openLoginHubTeleportPicker(player, requestHere, 1);
    }

    /**
     * Builds a player head showing target's skin, with a MiniMessage display name and one lore
     * line per newline-separated part. If the item's meta is not a SkullMeta, the plain head is
     * returned without name or lore.
     */
    private static ItemStack createTeleportPickerHeadItem(Player target, String display, String description) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta rawMeta = head.getItemMeta();
        if (rawMeta instanceof SkullMeta skullMeta) {
            skullMeta.setOwningPlayer(target);
            if (display != null && !display.isBlank()) {
                skullMeta.displayName(MiniMessage.miniMessage().deserialize(display));
            }
            if (description != null && !description.isBlank()) {
                List<Component> lore = new ArrayList<>();
                for (String line : description.split("\\n")) {
                    lore.add(MiniMessage.miniMessage().deserialize(line));
                }
                skullMeta.lore(lore);
            }
            head.setItemMeta(skullMeta);
        }
        return head;
    }

    /**
     * Same as the teleport head but takes an owner id, because shop owners may be offline. Setting
     * the owner through getOfflinePlayer is best effort; a failure just leaves the default head
     * while the name and lore are still applied.
     */
    private static ItemStack createPlayerShopPickerHeadItem(UUID ownerId, String display, String description) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta rawMeta = head.getItemMeta();
        if (rawMeta instanceof SkullMeta skullMeta) {
            try {
                skullMeta.setOwningPlayer(Bukkit.getOfflinePlayer(ownerId));
            } catch (Throwable ignored) {}
            if (display != null && !display.isBlank()) {
                skullMeta.displayName(MiniMessage.miniMessage().deserialize(display));
            }
            if (description != null && !description.isBlank()) {
                List<Component> lore = new ArrayList<>();
                for (String line : description.split("\\n")) {
                    lore.add(MiniMessage.miniMessage().deserialize(line));
                }
                skullMeta.lore(lore);
            }
            head.setItemMeta(skullMeta);
        }
        return head;
    }

    /**
     * Lists every other online player, sorted by name ignoring case, 21 per page in the slot grid.
     * Each player appears as a head that sends /tpa, or /tpahere when requestHere is true.
     * requestedPage is clamped into 1..totalPages, so a stale page number from an arrow button
     * still lands on a valid page.
     */
    private static void openLoginHubTeleportPicker(Player player, boolean requestHere, int requestedPage) {
        if (player == null || !player.isOnline()) return;
        if (!MenuAPI.isReady()) {
            Messages.sendError(player, "<red>Player selection is unavailable right now.</red>");
            return;
        }

        List<MenuItem> items = new ArrayList<>();
        List<Player> candidates = new ArrayList<>();
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (online == null || !online.isOnline()) continue;
            if (online.getUniqueId().equals(player.getUniqueId())) continue;
            candidates.add(online);
        }
        candidates.sort(Comparator.comparing(Player::getName, String.CASE_INSENSITIVE_ORDER));

        String title = requestHere ? "<aqua>Select Player for TPA Here</aqua>" : "<aqua>Select Player for TPA</aqua>";
        // The array length is the page size. Slots are taken in order by slotIndex, which never
        // runs past the array because a page holds at most perPage players.
        int[] playerSlots = new int[] {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};
        int perPage = playerSlots.length;

        // With nobody else online, only the placeholder plus the Back and Close buttons are shown;
        // no page panel is added.
        if (candidates.isEmpty()) {
            items.add(MenuAPI.createSlottedItem(
                "<gray>No players available</gray>",
                Material.BARRIER,
                "<gray>No other online players are available.</gray>",
                22,
                p -> true
            ));
        } else {
            // For 45 players: ceil(45 / 21) = 3 pages, and page 3 covers indices 42 to 44, so
            // endIndex is 45 and the label reads "Players 43-45 of 45". A requested page of 9 is
            // clamped to 3; 0 or less becomes 1.
            int totalPages = Math.max(1, (int) Math.ceil(candidates.size() / (double) perPage));
            int currentPage = Math.max(1, Math.min(requestedPage, totalPages));
            int startIndex = (currentPage - 1) * perPage;
            int endIndex = Math.min(candidates.size(), startIndex + perPage);

            int slotIndex = 0;
            for (int i = startIndex; i < endIndex; i++) {
                Player target = candidates.get(i);
                UUID targetId = target.getUniqueId();
                CorePlayer targetCore = PlayerDataManager.get(targetId);
                // The requests line is informational only; clicking a player whose requests are
                // disabled still calls TpaCommands, which decides the outcome.
                boolean targetAccepting = targetCore == null || targetCore.isAllowTpa();
                String actionLine = requestHere
                    ? "<gray>Ask this player to teleport to you.</gray>"
                    : "<gray>Send teleport request.</gray>";
                String requestsLine = "<gray>Requests:</gray> " + (targetAccepting ? "<green>Enabled</green>" : "<red>Disabled</red>");
                String lore = actionLine + "\n" + requestsLine + "\n<yellow>Click to send request.</yellow>";
                String display = "<gold>" + target.getName() + "</gold>";
                ItemStack playerHead = createTeleportPickerHeadItem(target, display, lore);

                items.add(MenuAPI.createCustomItem(
                    display,
                    Material.PLAYER_HEAD,
                    lore,
                    playerHead,
                    p -> {
                        // The target is looked up again by id at click time. If they have left,
                        // the same page is rebuilt with an error.
                        Player selected = Bukkit.getPlayer(targetId);
                        if (selected == null || !selected.isOnline()) {
                            Messages.sendError(p, "<red>That player is no longer online.</red>");
                            openLoginHubTeleportPicker(p, requestHere, currentPage);
                            return true;
                        }
                        // TpaCommands is called with the target's current name and reports whether
                        // a request was sent; on false nothing more happens in this handler.
                        boolean sent = requestHere
                            ? TpaCommands.tpahere(p, selected.getName())
                            : TpaCommands.tpa(p, selected.getName());
                        if (sent) {
                            // On success the picker closes and the teleport menu reopens in a
                            // scheduled task so it can show the new outgoing request. Without a
                            // plugin instance it reopens immediately instead.
                            MenuAPI.closeMenu(p.getUniqueId());
                            RunestoneCore plugin = RunestoneCore.getInstance();
                            if (plugin != null) {
                                Bukkit.getScheduler().runTask(plugin, () -> openLoginHubTeleport(p));
                            } else {
                                openLoginHubTeleport(p);
                            }
                        }
                        return true;
                    }
                ).withSlot(playerSlots[slotIndex++]));
            }

            // The range is 1-based for display; startIndex is 0-based, hence the + 1.
            String pageLore = "<gray>Players " + (startIndex + 1) + "-" + endIndex + " of " + candidates.size() + "</gray>"
                + (totalPages > 1 ? "\n<gray>Use arrows to switch pages.</gray>" : "");
            items.add(MenuAPI.createSlottedItem(
                "<aqua>Page " + currentPage + "/" + totalPages + "</aqua>",
                Material.PAPER,
                pageLore,
                48,
                p -> true
            ));
            // Arrow buttons appear only when there is more than one page: Prev in slot 46 above
            // page 1, Next in slot 52 below the last page.
            if (totalPages > 1) {
                if (currentPage > 1) {
                    items.add(MenuAPI.createSlottedItem(
                        "<yellow>Prev Page</yellow>",
                        Material.ARROW,
                        "<gray>Go to page " + (currentPage - 1) + "</gray>",
                        46,
                        p -> {
                            openLoginHubTeleportPicker(p, requestHere, currentPage - 1);
                            return true;
                        }
                    ));
                }
                if (currentPage < totalPages) {
                    items.add(MenuAPI.createSlottedItem(
                        "<yellow>Next Page</yellow>",
                        Material.ARROW,
                        "<gray>Go to page " + (currentPage + 1) + "</gray>",
                        52,
                        p -> {
                            openLoginHubTeleportPicker(p, requestHere, currentPage + 1);
                            return true;
                        }
                    ));
                }
            }
        }

        items.add(MenuAPI.createSlottedItem("<yellow>Back</yellow>", Material.ARROW, "<gray>Return to Player Teleport</gray>", 45, p -> {
            openLoginHubTeleport(p);
            return true;
        }));
        items.add(MenuAPI.createSlottedItem("<red>Close</red>", Material.BARRIER, "<gray>Close menu</gray>", 49, p -> {
            MenuAPI.closeMenu(p.getUniqueId());
            return true;
        }));

        MenuAPI.createMenu(player.getUniqueId(), MenuType.PLAYER_MAIN, title, items.toArray(new MenuItem[0]));
    }

    private static void openLoginHubOtherPlayerShopPicker(Player player, boolean returnToTrading) {
        // Starts the shop picker on page 1, keeping the caller's Back destination.
        openLoginHubOtherPlayerShopPicker(player, returnToTrading, 1);
    }

    /**
     * Lists open shops owned by other players, sorted by owner name ignoring case, and paginated
     * the same way as the teleport picker. returnToTrading only controls where Back goes. It is
     * passed through every page change and reopen so the way back stays the same.
     */
    private static void openLoginHubOtherPlayerShopPicker(Player player, boolean returnToTrading, int requestedPage) {
        if (player == null || !player.isOnline()) return;
        if (!MenuAPI.isReady()) {
            Messages.sendError(player, "<red>Player selection is unavailable right now.</red>");
            return;
        }
        ShopManager shopManager = ShopManager.getInstance();
        // The manager must exist and report initialized before any shop is listed; otherwise the
        // player gets an error and the current menu stays as it was.
        if (shopManager == null || !shopManager.isInitialized()) {
            Messages.sendError(player, "<red>Player shops are unavailable right now.</red>");
            return;
        }

        List<MenuItem> items = new ArrayList<>();
        List<PlayerShop> candidates = new ArrayList<>();
        // Closed shops, shops without an owner and the viewer's own shop are left out.
        for (PlayerShop shop : shopManager.getAllShops()) {
            if (shop == null || !shop.isOpen()) continue;
            UUID ownerId = shop.getOwnerId();
            if (ownerId == null || ownerId.equals(player.getUniqueId())) continue;
            candidates.add(shop);
        }
        // The sort key calls resolvePlayerName, so offline owners are named from the server's
        // offline-player record or fall back to a UUID prefix.
        candidates.sort(Comparator.comparing(
            shop -> resolvePlayerName(shop.getOwnerId()),
            String.CASE_INSENSITIVE_ORDER
        ));

        int[] playerSlots = new int[] {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};
        int perPage = playerSlots.length;
        String title = "<aqua>Select Player Shop</aqua>";

        if (candidates.isEmpty()) {
            items.add(MenuAPI.createSlottedItem(
                "<gray>No open player shops</gray>",
                Material.BARRIER,
                "<gray>No other players currently have open shops.</gray>",
                22,
                p -> true
            ));
        } else {
            int totalPages = Math.max(1, (int) Math.ceil(candidates.size() / (double) perPage));
            int currentPage = Math.max(1, Math.min(requestedPage, totalPages));
            int startIndex = (currentPage - 1) * perPage;
            int endIndex = Math.min(candidates.size(), startIndex + perPage);

            int slotIndex = 0;
            for (int i = startIndex; i < endIndex; i++) {
                PlayerShop targetShop = candidates.get(i);
                UUID targetOwnerId = targetShop.getOwnerId();
                String ownerName = resolvePlayerName(targetOwnerId);
                String display = "<gold>" + ownerName + "</gold>";
                String lore = "<gray>Shop:</gray> <yellow>" + targetShop.getName() + "</yellow>"
                    + "\n<gray>Status:</gray> <green>Open</green>"
                    + "\n<yellow>Click to open this player's shop.</yellow>";
                ItemStack headItem = createPlayerShopPickerHeadItem(targetOwnerId, display, lore);

                items.add(MenuAPI.createCustomItem(
                    display,
                    Material.PLAYER_HEAD,
                    lore,
                    headItem,
                    p -> {
                        // The own-shop check is repeated at click time against the clicking
                        // player.
                        if (targetOwnerId.equals(p.getUniqueId())) {
                            Messages.sendError(p, "<red>You cannot open your own shop from this menu.</red>");
                            openLoginHubOtherPlayerShopPicker(p, returnToTrading, currentPage);
                            return true;
                        }
                        // The manager and the owner's shop are looked up again, because the shop
                        // may have closed since the menu was built. A closed shop reopens the same
                        // page with an error.
                        ShopManager latestManager = ShopManager.getInstance();
                        if (latestManager == null || !latestManager.isInitialized()) {
                            Messages.sendError(p, "<red>Player shops are unavailable right now.</red>");
                            return true;
                        }
                        PlayerShop latest = latestManager.getShopByOwner(targetOwnerId);
                        if (latest == null || !latest.isOpen()) {
                            Messages.sendError(p, "<red>That player's shop is no longer available.</red>");
                            openLoginHubOtherPlayerShopPicker(p, returnToTrading, currentPage);
                            return true;
                        }
                        // The shop is opened by owner id through PlayerShopCommand, not from the
                        // PlayerShop object captured when the list was built.
                        new PlayerShopCommand().openShopByOwner(p, targetOwnerId);
                        return true;
                    }
                ).withSlot(playerSlots[slotIndex++]));
            }

            String pageLore = "<gray>Players " + (startIndex + 1) + "-" + endIndex + " of " + candidates.size() + "</gray>"
                + (totalPages > 1 ? "\n<gray>Use arrows to switch pages.</gray>" : "");
            items.add(MenuAPI.createSlottedItem(
                "<aqua>Page " + currentPage + "/" + totalPages + "</aqua>",
                Material.PAPER,
                pageLore,
                48,
                p -> true
            ));
            if (totalPages > 1) {
                if (currentPage > 1) {
                    items.add(MenuAPI.createSlottedItem(
                        "<yellow>Prev Page</yellow>",
                        Material.ARROW,
                        "<gray>Go to page " + (currentPage - 1) + "</gray>",
                        46,
                        p -> {
                            openLoginHubOtherPlayerShopPicker(p, returnToTrading, currentPage - 1);
                            return true;
                        }
                    ));
                }
                if (currentPage < totalPages) {
                    items.add(MenuAPI.createSlottedItem(
                        "<yellow>Next Page</yellow>",
                        Material.ARROW,
                        "<gray>Go to page " + (currentPage + 1) + "</gray>",
                        52,
                        p -> {
                            openLoginHubOtherPlayerShopPicker(p, returnToTrading, currentPage + 1);
                            return true;
                        }
                    ));
                }
            }
        }

        // The Back lore and target follow returnToTrading: the Trading menu when true, the Market
        // menu when false.
        String backLore = returnToTrading ? "<gray>Return to Trading</gray>" : "<gray>Return to Market</gray>";
        items.add(MenuAPI.createSlottedItem("<yellow>Back</yellow>", Material.ARROW, backLore, 45, p -> {
            if (returnToTrading) openLoginHubTrading(p);
            else openLoginHubMarket(p);
            return true;
        }));
        items.add(MenuAPI.createSlottedItem("<red>Close</red>", Material.BARRIER, "<gray>Close menu</gray>", 49, p -> {
            MenuAPI.closeMenu(p.getUniqueId());
            return true;
        }));

        MenuAPI.createMenu(player.getUniqueId(), MenuType.PLAYER_MAIN, title, items.toArray(new MenuItem[0]));
    }

    /**
     * Tries the online player's name first, then the server's offline-player record, then the
     * first 8 characters of the UUID text (the part before its first hyphen). A null id gives
     * "Unknown". Blank names are skipped at each step, and an exception from the offline lookup
     * falls through to the UUID prefix.
     */
    private static String resolvePlayerName(UUID playerId) {
        if (playerId == null) return "Unknown";
        Player online = Bukkit.getPlayer(playerId);
        if (online != null && online.getName() != null && !online.getName().isBlank()) {
            return online.getName();
        }
        try {
            OfflinePlayer offline = Bukkit.getOfflinePlayer(playerId);
            if (offline != null && offline.getName() != null && !offline.getName().isBlank()) {
                return offline.getName();
            }
        } catch (Throwable ignored) {}
        String raw = playerId.toString();
        return raw.length() > 8 ? raw.substring(0, 8) : raw;
    }

    /**
     * One news item as built by getLoginHubNewsEntries. Title is never blank there, date and tag
     * may be blank, and lines holds only trimmed, non-blank strings.
     */
    public record LoginHubNewsEntry(String title, String date, String tag, List<String> lines) {}

    /**
     * Reads login_hub.news.entries as a list of maps, keeping config order. Null or empty maps are
     * skipped, and every value is trimmed to a string. "category" stands in for a blank "tag". A
     * blank title is filled from the date, then the tag, then a fixed text, so an entry with only
     * tag "Event" gets the title "<white>Event Update</white>". Returns an empty list when the
     * section or entries are missing.
     */
    public static List<LoginHubNewsEntry> getLoginHubNewsEntries() {
        ConfigurationSection section = CoreConfig.getSection("login_hub.news");
        if (section == null) return Collections.emptyList();

        List<Map<?, ?>> rawEntries = section.getMapList("entries");
        if (rawEntries != null && !rawEntries.isEmpty()) {
            List<LoginHubNewsEntry> entries = new ArrayList<>();
            for (Map<?, ?> raw : rawEntries) {
                if (raw == null || raw.isEmpty()) continue;
                String title = asConfigString(raw.get("title"));
                String date = asConfigString(raw.get("date"));
                String tag = asConfigString(raw.get("tag"));
                if (tag.isBlank()) tag = asConfigString(raw.get("category"));
                List<String> lines = asConfigStringList(raw.get("lines"));
                if (title.isBlank()) {
                    if (!date.isBlank()) title = "<white>Update " + date + "</white>";
                    else if (!tag.isBlank()) title = "<white>" + tag + " Update</white>";
                    else title = "<white>Server Update</white>";
                }
                entries.add(new LoginHubNewsEntry(title, date, tag, lines));
            }
            return entries;
        }

        return Collections.emptyList();
    }

    /**
     * Case-insensitive substring match in a fixed order where the first match wins, so "Event fix"
     * contains "event" first and gets a firework star. Blank or unmatched tags get a writable
     * book.
     */
    public static Material resolveLoginHubNewsIcon(String tag) {
        if (tag == null || tag.isBlank()) return Material.WRITABLE_BOOK;
        String normalized = tag.toLowerCase(Locale.ROOT);
        if (normalized.contains("event")) return Material.FIREWORK_STAR;
        if (normalized.contains("maintenance")) return Material.ANVIL;
        if (normalized.contains("balance")) return Material.NETHER_STAR;
        if (normalized.contains("fix")) return Material.IRON_AXE;
        return Material.WRITABLE_BOOK;
    }

    /**
     * null becomes the empty string so callers can use isBlank without null checks. Other values
     * go through String.valueOf, so the number 3 becomes "3".
     */
    private static String asConfigString(Object value) {
        if (value == null) return "";
        return String.valueOf(value).trim();
    }

    /**
     * A list gives its non-blank items as strings. A single value gives a one-item list, so
     * "lines: hello" behaves like "lines: [hello]". Null or blank gives an empty list.
     */
    private static List<String> asConfigStringList(Object value) {
        if (value instanceof List<?> list) {
            List<String> out = new ArrayList<>();
            for (Object part : list) {
                String line = asConfigString(part);
                if (!line.isBlank()) out.add(line);
            }
            return out;
        }
        String single = asConfigString(value);
        return single.isBlank() ? Collections.emptyList() : Collections.singletonList(single);
    }

    public static void openLoginHubNews(Player player) {
        // Starts the news viewer on page 1.
        openLoginHubNews(player, 1);
    }

    /**
     * Shows configured news entries in the slot grid with pagination. Each entry shows its date,
     * its tag, its first three lines, a count of any hidden lines and its 1-based position in the
     * full list. Disabled news and an empty list each show a hint naming the config key to set.
     */
    public static void openLoginHubNews(Player player, int requestedPage) {
        if (player == null || !player.isOnline()) return;
        if (!MenuAPI.isReady()) {
            Messages.sendError(player, "<red>News viewer is unavailable right now.</red>");
            return;
        }

        String title = CoreConfig.getString("login_hub.news.viewer_title", "<gold>Server Updates</gold>");
        boolean enabled = CoreConfig.getBoolean("login_hub.news.enabled", true);
        List<LoginHubNewsEntry> entries = getLoginHubNewsEntries();

        List<MenuItem> items = new ArrayList<>();

        int[] displaySlots = new int[] {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};
        // The per-page count comes from login_hub.news.entries_per_page, clamped to 1..21 by the
        // slot array. A configured 50 becomes 21, and 0 or a negative value becomes 1.
        int perPage = Math.max(1, Math.min(displaySlots.length, CoreConfig.getInt("login_hub.news.entries_per_page", displaySlots.length)));

        if (!enabled) {
            items.add(MenuAPI.createSlottedItem(
                "<gray>Updates Unavailable</gray>",
                Material.BARRIER,
                "<gray>Status:</gray> <red>Unavailable</red>\n<dark_gray>Enable login_hub.news.enabled</dark_gray>",
                22,
                p -> true
            ));
        } else if (entries.isEmpty()) {
            items.add(MenuAPI.createSlottedItem(
                "<gray>No Updates Yet</gray>",
                Material.BOOK,
                "<gray>Status:</gray> <yellow>No entries</yellow>\n<dark_gray>Add login_hub.news.entries</dark_gray>",
                22,
                p -> true
            ));
        } else {
            // With 5 per page and 12 entries there are 3 pages. Page 3 starts at index 10 and ends
            // at 12, so visible is 2, filling only the first two slots.
            int totalPages = Math.max(1, (int) Math.ceil(entries.size() / (double) perPage));
            int currentPage = Math.max(1, Math.min(requestedPage, totalPages));
            int startIndex = (currentPage - 1) * perPage;
            int endIndex = Math.min(entries.size(), startIndex + perPage);
            int visible = endIndex - startIndex;

            // i picks the slot and entryIndex picks the entry, so every page fills the grid from
            // its first slot.
            for (int i = 0; i < visible; i++) {
                int entryIndex = startIndex + i;
                LoginHubNewsEntry entry = entries.get(entryIndex);
                StringBuilder lore = new StringBuilder();
                String dateText = entry.date().isBlank() ? "<dark_gray>N/A</dark_gray>" : ("<white>" + entry.date() + "</white>");
                String tagText = entry.tag().isBlank() ? "<gray>General</gray>" : ("<aqua>" + entry.tag() + "</aqua>");
                lore.append("<gray>Date:</gray> ").append(dateText).append(" <dark_gray>|</dark_gray> <gray>Tag:</gray> ").append(tagText).append("\n");
                if (!entry.lines().isEmpty()) {
                    // At most three lines are shown. An entry with five lines shows three, then
                    // "+2 more line(s)".
                    int maxLines = Math.min(3, entry.lines().size());
                    for (int line = 0; line < maxLines; line++) {
                        lore.append(entry.lines().get(line)).append("\n");
                    }
                    if (entry.lines().size() > maxLines) {
                        lore.append("<dark_gray>+").append(entry.lines().size() - maxLines).append(" more line(s)</dark_gray>\n");
                    }
                } else {
                    lore.append("<gray>No details provided.</gray>\n");
                }
                lore.append("<dark_gray>Entry #").append(entryIndex + 1).append("</dark_gray>");

                Material icon = resolveLoginHubNewsIcon(entry.tag());
                // Entry titles are cut to 48 characters, and every news item is display-only.
                items.add(MenuAPI.createSlottedItem(
                    truncate(entry.title(), 48),
                    icon,
                    lore.toString(),
                    displaySlots[i],
                    p -> true
                ));
            }

            String pageLore = "<gray>Entries " + (startIndex + 1) + "-" + endIndex + " of " + entries.size() + "</gray>"
                + (totalPages > 1 ? "\n<gray>Use arrows to switch pages.</gray>" : "");
            items.add(MenuAPI.createSlottedItem(
                "<aqua>Page " + currentPage + "/" + totalPages + "</aqua>",
                Material.PAPER,
                pageLore,
                48,
                p -> true
            ));
            if (totalPages > 1) {
                if (currentPage > 1) {
                    items.add(MenuAPI.createSlottedItem(
                        "<yellow>Prev Page</yellow>",
                        Material.ARROW,
                        "<gray>Go to page " + (currentPage - 1) + "</gray>",
                        46,
                        p -> {
                            openLoginHubNews(p, currentPage - 1);
                            return true;
                        }
                    ));
                }
                if (currentPage < totalPages) {
                    items.add(MenuAPI.createSlottedItem(
                        "<yellow>Next Page</yellow>",
                        Material.ARROW,
                        "<gray>Go to page " + (currentPage + 1) + "</gray>",
                        52,
                        p -> {
                            openLoginHubNews(p, currentPage + 1);
                            return true;
                        }
                    ));
                }
            }
        }

        items.add(MenuAPI.createSlottedItem("<yellow>Back</yellow>", Material.ARROW, "<gray>Back to Login Hub</gray>", 45, p -> {
            openLoginHub(p, false);
            return true;
        }));

        items.add(MenuAPI.createSlottedItem("<red>Close</red>", Material.BARRIER, "<gray>Close menu</gray>", 49, p -> {
            MenuAPI.closeMenu(p.getUniqueId());
            return true;
        }));

        MenuAPI.createMenu(player.getUniqueId(), MenuType.PLAYER_MAIN, title, items.toArray(new MenuItem[0]));
    }

    public static void openLoginHubSkills(Player player) {
        // Starts the skills viewer on page 1.
        openLoginHubSkills(player, 1);
    }

    /**
     * Needs both the skill registry, found through Bukkit's services manager, and the core XP
     * service. With both, it lists every registered skill sorted by display name, paginated like
     * the pickers. With only the XP service it shows a single Combat item for the id "combat".
     * With neither it shows a barrier. A lookup that throws leaves that service null.
     */
    public static void openLoginHubSkills(Player player, int requestedPage) {
        if (player == null || !player.isOnline()) return;
        if (!MenuAPI.isReady()) {
            Messages.sendError(player, "<red>Skills are unavailable right now.</red>");
            return;
        }

        List<MenuItem> items = new ArrayList<>();

        RunestoneSkillRegistry registry = null;
        RunestoneXPService xpSvc = null;
        try {
            RegisteredServiceProvider<RunestoneSkillRegistry> rsp = Bukkit.getServicesManager().getRegistration(RunestoneSkillRegistry.class);
            if (rsp != null) {
                registry = rsp.getProvider();
            }
            if (RunestoneCoreAPI.isAvailable()) {
                xpSvc = RunestoneCoreAPI.get().getXpService();
            }
        } catch (Throwable ignored) {}

        int[] skillSlots = new int[] {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};
        int perPage = skillSlots.length;

        if (registry != null && xpSvc != null) {
            List<RunestoneSkillRegistry.SkillInfo> skills = new ArrayList<>(registry.getSkills());
            skills.sort(Comparator.comparing(RunestoneSkillRegistry.SkillInfo::displayName, String.CASE_INSENSITIVE_ORDER));

            if (skills.isEmpty()) {
                items.add(MenuAPI.createSlottedItem("<gray>No skills available</gray>", Material.BOOK, "<gray>Status:</gray> <yellow>None registered</yellow>", 22, p -> true));
            } else {
                int totalPages = Math.max(1, (int) Math.ceil(skills.size() / (double) perPage));
                int currentPage = Math.max(1, Math.min(requestedPage, totalPages));
                int startIndex = (currentPage - 1) * perPage;
                int endIndex = Math.min(startIndex + perPage, skills.size());

                int slotIdx = 0;
                for (int i = startIndex; i < endIndex; i++) {
                    RunestoneSkillRegistry.SkillInfo info = skills.get(i);
                    String id = info.id();
                    String name = info.displayName();
                    // A non-positive maxLevel from the registry is treated as 99.
                    int maxLevel = info.maxLevel() > 0 ? info.maxLevel() : 99;

                    boolean dataOk = true;
                    int level = 0;
                    long total = 0L;
                    long xpToNext = 0L;
                    long baseForLevel = 0L;
                    long currentLevelXp = 0L;
                    int percent = 0;
                    boolean maxed = false;
                    try {
                        level = xpSvc.getLevel(player.getUniqueId(), id);
                        total = xpSvc.getTotalXp(player.getUniqueId(), id);
                        // Curve values use the level capped at maxLevel, so a level above the cap
                        // reads the cap's thresholds. currentLevelXp is the XP beyond the
                        // threshold for that level and is never negative.
                        int clamped = Math.min(level, maxLevel);
                        xpToNext = ProfessionXpCurve.xpToNextLevel(clamped);
                        baseForLevel = ProfessionXpCurve.totalXpForLevel(clamped);
                        currentLevelXp = Math.max(0L, total - baseForLevel);
                        // A skill counts as maxed at or over the cap, or when the curve gives no
                        // further XP. Otherwise the percent is rounded and capped at 100: 150 XP
                        // into a level needing 400 gives round(37.5) = 38%.
                        if (level >= maxLevel || xpToNext <= 0L) {
                            maxed = true;
                            percent = 100;
                        } else {
                            percent = (int) Math.min(100L, Math.round((currentLevelXp * 100.0) / xpToNext));
                        }
                    } catch (Throwable ignored) {
                        // Any failure reading this skill's data only marks this one item as
                        // unavailable; the rest of the page still renders.
                        dataOk = false;
                    }

                    String lore;
                    if (!dataOk) {
                        lore = "<gray>Level:</gray> <yellow>-</yellow>\n<gray>Progress:</gray> <dark_gray>Unavailable</dark_gray>";
                    } else if (maxed) {
                        lore = "<gray>Level:</gray> <green>" + level + " (Max)</green>";
                    } else {
                        lore = "<gray>Level:</gray> <yellow>" + level + "</yellow>"
                            + "\n<gray>Progress:</gray> <white>" + currentLevelXp + "</white>/<gray>" + xpToNext + " XP</gray>"
                            + "\n<gray>To next:</gray> <gold>" + percent + "%</gold>";
                    }
                    // The icon is chosen by keywords in the skill id and display name.
                    Material icon = resolveSkillIcon(id, name);
                    items.add(MenuAPI.createSlottedItem("<gold>" + name + "</gold>", icon, lore, skillSlots[slotIdx++], p -> true));
                }

                items.add(MenuAPI.createSlottedItem("<aqua>Page " + currentPage + "/" + totalPages + "</aqua>", Material.PAPER,
                    "<gray>Skills " + (startIndex + 1) + "-" + endIndex + " of " + skills.size() + "</gray>" + (totalPages > 1 ? "\n<gray>Use arrows to switch pages.</gray>" : ""),
                    48, p -> true));
                if (totalPages > 1) {
                    if (currentPage > 1) {
                        items.add(MenuAPI.createSlottedItem("<yellow>Prev Page</yellow>", Material.ARROW, "<gray>Go to page " + (currentPage - 1) + "</gray>", 46, p -> {
                            openLoginHubSkills(p, currentPage - 1);
                            return true;
                        }));
                    }
                    if (currentPage < totalPages) {
                        items.add(MenuAPI.createSlottedItem("<yellow>Next Page</yellow>", Material.ARROW, "<gray>Go to page " + (currentPage + 1) + "</gray>", 52, p -> {
                            openLoginHubSkills(p, currentPage + 1);
                            return true;
                        }));
                    }
                }
            }
        } else {
            // The fallback uses the level without any cap and treats only a non-positive
            // XP-to-next as max. The Combat item is shown only if every call succeeds.
            boolean rendered = false;
            if (xpSvc != null) {
                try {
                    String id = "combat";
                    long xp = xpSvc.getTotalXp(player.getUniqueId(), id);
                    int level = xpSvc.getLevel(player.getUniqueId(), id);
                    long toNext = ProfessionXpCurve.xpToNextLevel(level);
                    long base = ProfessionXpCurve.totalXpForLevel(level);
                    long cur = Math.max(0L, xp - base);
                    boolean isMax = toNext <= 0L;
                    String lore;
                    if (isMax) {
                        lore = "<gray>Level:</gray> <green>" + level + " (Max)</green>";
                    } else {
                        int pct = (int) Math.min(100L, Math.round((cur * 100.0) / Math.max(1, toNext)));
                        lore = "<gray>Level:</gray> <yellow>" + level + "</yellow>"
                            + "\n<gray>Progress:</gray> <white>" + cur + "</white>/<gray>" + toNext + " XP</gray>"
                            + "\n<gray>To next:</gray> <gold>" + pct + "%</gold>";
                    }
                    items.add(MenuAPI.createSlottedItem("<gold>Combat</gold>", Material.IRON_SWORD, lore, 22, p -> true));
                    rendered = true;
                } catch (Throwable ignored) {}
            }
            if (!rendered) {
                items.add(MenuAPI.createSlottedItem("<gray>Skills unavailable right now</gray>", Material.BARRIER, "<gray>Status:</gray> <red>Unavailable</red>", 22, p -> true));
            }
        }

        items.add(MenuAPI.createSlottedItem("<yellow>Back</yellow>", Material.ARROW, "<gray>Return to Hub</gray>", 45, p -> {
            openLoginHub(p, false);
            return true;
        }));

        items.add(MenuAPI.createSlottedItem("<red>Close</red>", Material.BARRIER, "<gray>Close menu</gray>", 49, p -> {
            MenuAPI.closeMenu(p.getUniqueId());
            return true;
        }));

        MenuAPI.createMenu(player.getUniqueId(), MenuType.PLAYER_MAIN, "<aqua>Skills</aqua>", items.toArray(new MenuItem[0]));
    }

    /**
     * Builds the trading menu: the same balance panel as the market, the auction house and
     * listing-creation links, and the other-player shop picker with Back returning here. It also
     * has a personal-shop button whose look depends on the manage permission and on whether the
     * player already owns a shop. That click always calls openPersonalShop; the locked look is
     * display only.
     */
    public static void openLoginHubTrading(Player player) {
        if (player == null || !player.isOnline()) return;
        if (!MenuAPI.isReady()) {
            Messages.sendError(player, "<red>Trading is unavailable right now.</red>");
            return;
        }
        List<MenuItem> items = new ArrayList<>();

        String infoLore;
        try {
            Currency primary = CurrencyRegistry.getPrimary();
            String cid = primary != null ? primary.getId() : EconomyManager.getPrimaryCurrencyId();
            EconomyProvider eco = EconomyManager.getProvider();
            double wallet = eco != null ? eco.getBalance(player.getUniqueId(), cid) : 0.0;
            BankAccount acct = BankManager.get(player.getUniqueId());
            double bank = acct != null ? acct.getBalance(cid) : 0.0;
            String walletText = PlainTextComponentSerializer.plainText().serialize(MoneyFormatter.format(wallet, cid));
            String bankText = PlainTextComponentSerializer.plainText().serialize(MoneyFormatter.format(bank, cid));
            infoLore = "<gray>Wallet:</gray> " + walletText + "\n<gray>Bank:</gray> " + bankText;
        } catch (Throwable t) {
            infoLore = "<gray>Wallet:</gray> <red>Unavailable</red>\n<gray>Bank:</gray> <red>Unavailable</red>";
        }
        items.add(MenuAPI.createSlottedItem("<gold>Trading</gold>", Material.PAPER, infoLore, 4, p -> true));

        items.add(MenuAPI.createSlottedItem("<gold>Auction House</gold>", Material.LECTERN, "<gray>Open AH</gray>", 20, p -> {
            new AuctionMainMenu(p).open();
            return true;
        }));
        items.add(MenuAPI.createSlottedItem("<aqua>Create AH Listing</aqua>", Material.WRITABLE_BOOK, "<gray>Select an item from your inventory</gray>", 21, p -> {
            AuctionMainMenu.openCreateListingFlow(p);
            return true;
        }));

        items.add(MenuAPI.createSlottedItem("<gold>Player Shops</gold>", Material.CHEST, "<gray>Select another player's shop</gray>", 23, p -> {
            openLoginHubOtherPlayerShopPicker(p, true);
            return true;
        }));

        boolean canManageShop = player.hasPermission("runestonecore.shop.manage");
        ShopManager shopManager = ShopManager.getInstance();
        // Ownership is only checked when the player may manage shops, and a missing ShopManager
        // counts as not owning one.
        boolean owns = canManageShop && shopManager != null && shopManager.getShopByOwner(player.getUniqueId()) != null;
        String myShopLabel = !canManageShop ? "<gray>My Shop (Locked)</gray>" : (owns ? "<gold>My Shop</gold>" : "<green>Create Shop</green>");
        Material myShopMat = !canManageShop ? Material.BARRIER : (owns ? Material.ENDER_CHEST : Material.NAME_TAG);
        String myShopLore = !canManageShop ? "<red>Requires runestonecore.shop.manage</red>" : (owns ? "<gray>Open your shop editor</gray>" : "<gray>Start your own shop</gray>");
        items.add(MenuAPI.createSlottedItem(myShopLabel, myShopMat, myShopLore, 24, p -> {
            new PlayerShopCommand().openPersonalShop(p);
            return true;
        }));

        items.add(MenuAPI.createSlottedItem("<yellow>Back</yellow>", Material.ARROW, "<gray>Back to Market</gray>", 45, p -> {
            openLoginHubMarket(p);
            return true;
        }));

        items.add(MenuAPI.createSlottedItem("<red>Close</red>", Material.BARRIER, "<gray>Close menu</gray>", 49, p -> {
            MenuAPI.closeMenu(p.getUniqueId());
            return true;
        }));

        MenuAPI.createMenu(player.getUniqueId(), MenuType.PLAYER_MAIN, "<aqua>Trading</aqua>", items.toArray(new MenuItem[0]));
    }

    /**
     * Matches the lowercased id and display name by substring in a fixed order, first match wins.
     * A skill named "Combat Strength" therefore gets the iron sword from the strength rule before
     * the combat rule is tried. Null or blank inputs become empty strings that match nothing,
     * giving the enchanted book.
     */
    private static Material resolveSkillIcon(String id, String displayName) {
        String key = id != null && !id.isBlank() ? id.toLowerCase(Locale.ROOT) : "";
        String name = displayName != null ? displayName.toLowerCase(Locale.ROOT) : "";

        if (key.contains("strength") || name.contains("strength")) return Material.IRON_SWORD;
        if (key.contains("defense") || key.contains("defence") || name.contains("defense") || name.contains("defence")) return Material.SHIELD;
        if (key.contains("combat") || name.contains("combat")) return Material.NETHERITE_SWORD;

        if (key.contains("mining") || name.contains("mining")) return Material.IRON_PICKAXE;
        if (key.contains("forestry") || key.contains("woodcut") || name.contains("forestry") || name.contains("woodcut")) return Material.IRON_AXE;
        if (key.contains("fishing") || name.contains("fishing")) return Material.FISHING_ROD;
        if (key.contains("hunting") || name.contains("hunting")) return Material.BOW;

        if (key.contains("farming") || name.contains("farming")) return Material.WHEAT;
        if (key.contains("cooking") || name.contains("cooking")) return Material.COOKED_BEEF;
        if (key.contains("smithing") || name.contains("smithing")) return Material.ANVIL;

        if (key.contains("exploration") || key.contains("explore") || name.contains("exploration") || name.contains("explore")) return Material.COMPASS;
        if (key.contains("foraging") || name.contains("foraging")) return Material.SWEET_BERRIES;
        if (key.contains("agility") || name.contains("agility")) return Material.FEATHER;
        if (key.contains("alchemy") || name.contains("alchemy")) return Material.BREWING_STAND;

        return Material.ENCHANTED_BOOK;
    }

    /**
     * Counts mails with something left to claim. A mail counts when it is currency mail not marked
     * currencyClaimed while the currency feature is on, or item mail not marked itemsClaimed while
     * mailbox items are on. A mail with both pending still counts once. Missing or non-Boolean
     * claimed flags count as unclaimed, and null entries are skipped.
     */
    public static int countMailboxClaimable(CorePlayer core) {
        if (core == null) return 0;
        boolean itemsEnabled = CoreConfig.getBoolean("mailbox.items.enabled", true);
        int claimable = 0;
        for (Map<String, Object> mail : core.getMailboxItems()) {
            if (mail == null) continue;
            boolean currencyPending = currencyFeatureEnabled() && isCurrencyMail(mail) && !isCurrencyClaimed(mail);
            boolean itemsPending = itemsEnabled && isItemMail(mail)
                && !(mail.getOrDefault("itemsClaimed", Boolean.FALSE) instanceof Boolean b && b);
            if (currencyPending || itemsPending) {
                claimable++;
            }
        }
        return claimable;
    }

    /**
     * Currency mail counts toward claimable only while this config flag is on; it defaults to
     * true.
     */
    private static boolean currencyFeatureEnabled() {
        return CoreConfig.getBoolean("mailbox.currency.enabled", true);
    }

    /**
     * Currency mail needs a non-null "cur" value and a numeric "amt" above zero; a non-numeric
     * amount counts as 0.0 and fails.
     */
    private static boolean isCurrencyMail(Map<String, Object> m) {
        if (m == null) return false;
        Object cur = m.get("cur");
        Object amt = m.get("amt");
        double v = (amt instanceof Number n) ? n.doubleValue() : 0.0;
        return cur != null && v > 0.0;
    }

    /**
     * Item mail needs "items" to be a non-empty list; any other type is not item mail.
     */
    private static boolean isItemMail(Map<String, Object> m) {
        if (m == null) return false;
        Object list = m.get("items");
        if (list instanceof List<?> l) return !l.isEmpty();
        return false;
    }

    /**
     * Only a Boolean true counts as claimed; a missing key or a string "true" does not.
     */
    private static boolean isCurrencyClaimed(Map<String, Object> m) {
        Object c = m == null ? null : m.get("currencyClaimed");
        return c instanceof Boolean b && b;
    }

    /**
     * Join-time entry point. It checks both config switches, waits for the player's data through
     * whenLoaded and honours the per-player toggle. It then opens the hub 20 ticks later (one
     * second at the normal tick rate) with autoOpened true, so failures stay silent. The delayed
     * task looks the player up again by id and skips opening if they have left.
     */
    public static void maybeAutoOpenLoginHub(Player player) {
        if (player == null || !player.isOnline()) return;
        if (!CoreConfig.getBoolean("login_hub.enabled", true)) return;
        if (!CoreConfig.getBoolean("login_hub.auto_open_on_join", true)) return;

        UUID playerId = player.getUniqueId();
        PlayerDataManager.whenLoaded(playerId, core -> {
            if (core == null) return;
            if (!isLoginHubAutoOpenEnabled(core)) return;

            RunestoneCore plugin = RunestoneCore.getInstance();
            if (plugin == null) return;
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                Player online = Bukkit.getPlayer(playerId);
                if (online == null || !online.isOnline()) return;
                try {
                    InventoryView view = online.getOpenInventory();
                    // The CRAFTING type is the player's own inventory view, which counts as
                    // nothing open. Any other top inventory means something else is showing, and
                    // the hub does not replace it.
                    if (view != null && view.getTopInventory() != null
                        && view.getTopInventory().getType() != InventoryType.CRAFTING) {
                        return;
                    }
                } catch (Throwable ignored) {}
                openLoginHub(online, true);
            }, 20L);
        });
    }

    /**
     * Keeps at most max characters including the ellipsis, so a 60-character title with max 48
     * becomes its first 47 characters plus "…". Length is counted on the raw string, so
     * MiniMessage tags count toward the limit. Null becomes the empty string.
     */
    private static String truncate(String s, int max) {
        if (s == null) return "";
        if (s.length() <= max) return s;
        return s.substring(0, Math.max(0, max - 1)) + "\u2026";
    }
}

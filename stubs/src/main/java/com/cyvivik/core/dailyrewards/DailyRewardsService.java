// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.dailyrewards;

import com.cyvivik.core.config.CoreConfig;
import com.cyvivik.core.economy.EconomyManager;
import com.cyvivik.core.economy.MoneyFormatter;
import com.cyvivik.core.player.CorePlayer;
import com.cyvivik.core.player.PlayerDataManager;

import java.time.LocalDate;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;

/**
 * One claim per calendar day pays daily_rewards.amount into the wallet. Claiming the day after
 * the last claim grows the streak; a missed day restarts it at 1. The state is the player's
 * "daily" map: last_claim (ISO date) and streak.
 */
public final class DailyRewardsService {
    public boolean isEnabled() {
        return CoreConfig.getBoolean("daily_rewards.enabled", true);
    }

    public DailyRewardsStatus getStatus(UUID playerId) {
        CorePlayer core = PlayerDataManager.get(playerId);
        Map<String, Object> daily = core == null ? Map.of() : core.section("daily");
        LocalDate today = LocalDate.now();
        LocalDate last = daily.get("last_claim") instanceof String date ? LocalDate.parse(date) : null;
        int streak = daily.get("streak") instanceof Number number ? number.intValue() : 0;
        boolean claimed = today.equals(last);
        DailyRewardsStatus status = new DailyRewardsStatus();
        status.canClaimToday = !claimed;
        status.dayStreak = claimed || today.minusDays(1).equals(last) ? streak : 0;
        status.cycleLengthDays = CoreConfig.getInt("daily_rewards.cycle_days", 7);
        int claimStreak = claimed ? streak : status.dayStreak + 1;
        status.currentCycleDay = (claimStreak - 1) % status.cycleLengthDays + 1;
        status.nextEligibleDateIso = claimed ? today.plusDays(1).toString() : "";
        status.denyReason = claimed ? "You have already claimed today's reward." : null;
        return status;
    }

    public ClaimResult claim(Player player) {
        DailyRewardsStatus status = getStatus(player.getUniqueId());
        if (!status.canClaimToday) return new ClaimResult(false, status.denyReason, status.dayStreak);
        String cid = EconomyManager.getPrimaryCurrencyId();
        double amount = CoreConfig.getDouble("daily_rewards.amount", 100.0);
        if (!EconomyManager.getProvider().deposit(player.getUniqueId(), cid, amount, "daily_reward").isSuccess()) {
            return new ClaimResult(false, "Your data is still loading.", status.dayStreak);
        }
        int streak = status.dayStreak + 1;
        Map<String, Object> daily = PlayerDataManager.get(player.getUniqueId()).section("daily");
        daily.put("last_claim", LocalDate.now().toString());
        daily.put("streak", streak);
        String paid = PlainTextComponentSerializer.plainText().serialize(MoneyFormatter.format(amount, cid));
        return new ClaimResult(true, "Daily reward claimed: " + paid, streak);
    }
}

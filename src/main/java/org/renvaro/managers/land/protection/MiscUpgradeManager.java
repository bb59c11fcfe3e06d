package org.renvaro.managers.land.protection;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.group.upgradable.MiscUpgrade;
import org.renvaro.constants.land.Land;
import org.renvaro.events.lands.LandChangeEvent;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.utils.cooldown.Cooldown;

/**
 * The effects of misc upgrades while playing: the INVASIONS upgrade limits how many invasions a
 * kingdom starts before its count refreshes ("invasions-refresh" of invasions.yml, a time, one day
 * when unset), and members are alerted when an enemy walks into their land.
 */
public final class MiscUpgradeManager {
    private static final Map<UUID, Integer> INVASION_COUNTS = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> COUNT_STARTED = new ConcurrentHashMap<>();
    private static final Cooldown<UUID> ALERT_COOLDOWN = new Cooldown<>();
    private static final long ALERT_INTERVAL = 30_000L;
    private static final StaticMessenger ENEMY_ALERT = new StaticMessenger(
            "{$e}The enemy {$es}%player% {$e}of {$es}%enemy% {$e}entered your land at {$es}%x%{$sep}, {$es}%z%{$e}.");

    private MiscUpgradeManager() {
    }

    private static long refreshMillis() {
        Long time = KingdomsConfig.INVASIONS.accessor().getSection().getTime("invasions-refresh", null);
        return time == null ? 24 * 60 * 60 * 1000L : time;
    }

    private static void refresh(UUID kingdom) {
        Long started = COUNT_STARTED.get(kingdom);
        if (started != null && System.currentTimeMillis() - started >= refreshMillis()) {
            COUNT_STARTED.remove(kingdom);
            INVASION_COUNTS.remove(kingdom);
        }
    }

    /**
     * Kingdom id to the invasions counted since the last refresh.
     */
    public static Map<UUID, Integer> getInvasionCooldown() {
        for (UUID kingdom : COUNT_STARTED.keySet()) refresh(kingdom);
        return INVASION_COUNTS;
    }

    /**
     * False when the kingdom already started as many invasions as its INVASIONS upgrade allows.
     */
    public static boolean canInvade(Kingdom kingdom) {
        if (!MiscUpgrade.INVASIONS.isEnabled()) return true;
        refresh(kingdom.getId());
        return INVASION_COUNTS.getOrDefault(kingdom.getId(), 0) < (int) MiscUpgrade.INVASIONS.getScaling(kingdom);
    }

    /**
     * Counts an invasion the kingdom started.
     */
    public static void countInvasion(Kingdom kingdom) {
        refresh(kingdom.getId());
        COUNT_STARTED.putIfAbsent(kingdom.getId(), System.currentTimeMillis());
        INVASION_COUNTS.merge(kingdom.getId(), 1, Integer::sum);
    }

    /**
     * Milliseconds until the kingdom's invasion count refreshes, 0 when nothing is counted.
     */
    public static long getInvadeRefreshCd(Kingdom kingdom) {
        refresh(kingdom.getId());
        Long started = COUNT_STARTED.get(kingdom.getId());
        return started == null ? 0 : Math.max(0, started + refreshMillis() - System.currentTimeMillis());
    }

    /**
     * Tells the online members of the land's kingdom when a member of an enemy kingdom walks in
     * from outside their land (at most every 30 seconds per intruder).
     */
    public static void onEnemyEnterAlert(LandChangeEvent event) {
        Land to = event.getToLand();
        if (to == null || !to.isClaimed()) return;
        Land from = event.getFromLand();
        if (from != null && to.getKingdomId().equals(from.getKingdomId())) return;

        Kingdom enemy = event.getKingdomPlayer().getKingdom();
        Kingdom owner = to.getKingdom();
        if (enemy == null || owner == null || owner.getRelationWith(enemy) != KingdomRelation.ENEMY) return;
        Player player = event.getPlayer();
        if (event.getKingdomPlayer().isAdmin() || ALERT_COOLDOWN.add(player.getUniqueId(), ALERT_INTERVAL)) return;

        MessageBuilder settings = new MessageBuilder().withContext(player).other(enemy)
                .raw("player", player.getName()).raw("enemy", enemy.getName())
                .raw("x", to.getLocation().getX()).raw("z", to.getLocation().getZ());
        for (Player member : owner.getOnlineMembers()) ENEMY_ALERT.sendMessage(member, settings);
    }
}

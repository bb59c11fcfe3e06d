package org.renvaro.managers.daily;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.data.KingdomsDataCenter;
import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.time.TimeUtils;

/**
 * Runs the daily tasks at each midnight of {@link TimeZoneHandler#SERVER_TIME_ZONE}: members pay
 * their kingdom's tax, member kingdoms the nation tax, nations the server tax, then the top
 * kingdoms and nations are rewarded.
 */
public final class DailyChecksManager {
    private DailyChecksManager() {
    }

    public static void init() {
        ZonedDateTime now = ZonedDateTime.now(TimeZoneHandler.SERVER_TIME_ZONE);
        ZonedDateTime midnight = now.toLocalDate().plusDays(1).atStartOfDay(TimeZoneHandler.SERVER_TIME_ZONE);
        long delay = Duration.between(now, midnight).toMillis();
        // On the server's main thread (the run fires the plug-in's events); disabling the plug-in cancels it.
        Bukkit.getScheduler().runTaskTimer(Kingdoms.get(), DailyChecksManager::runDailyChecks, TimeUtils.toTicks(Duration.ofMillis(delay)), TimeUtils.toTicks(Duration.ofDays(1)));
    }

    public static void runDailyChecks() {
        KLogger.info("Running the daily checks...");
        KingdomsDataCenter dataCenter = KingdomsDataCenter.get();
        for (Kingdom kingdom : dataCenter.getKingdomManager().getKingdoms()) {
            if (!TaxManager.needsToPayTaxes(kingdom)) continue;
            for (OfflinePlayer member : kingdom.getPlayerMembers()) kingdom.payTaxes(member);
        }

        Collection<Nation> nations = dataCenter.getNationManager().peekAllData();
        for (Nation nation : nations) {
            for (Kingdom kingdom : nation.getKingdoms()) TaxManager.kingdomPayNationTax(nation, kingdom);
        }
        TaxManager.handleNationTaxes(nations);

        TopRewardsManager.rewardTopKingdoms();
        TopRewardsManager.rewardTopNations();
    }
}

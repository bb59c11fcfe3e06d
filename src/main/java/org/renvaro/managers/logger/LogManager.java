package org.renvaro.managers.logger;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.UUID;
import java.util.function.Function;

import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.logs.purchases.LogOutpostItemPurchase;
import org.renvaro.constants.group.model.logs.purchases.kingdomitem.LogKingdomItemPurchase;
import org.renvaro.events.items.structures.OutpostPurchaseItemEvent;

/**
 * Groups a player's quick repeated purchases of the same kingdom item into one audit log entry.
 */
public final class LogManager {
    /**
     * Ticks a purchase waits for more purchases of the same item before it is logged.
     */
    private static final long BULK_DELAY = 100L;
    private static final Map<List<Object>, BulkKingdomItemPurchaseLogCollector> PURCHASES = new ConcurrentHashMap<>();

    private static final Map<List<Object>, OutpostPurchaseLogCollector> OUTPOST_PURCHASES = new ConcurrentHashMap<>();

    private LogManager() {
    }

    /**
     * Merges a player's outpost purchases by item name; once no further purchase came for
     * {@link #BULK_DELAY} ticks, they go into the kingdom's logs as one entry.
     */
    public static void handleOutpostPurchase(Kingdom kingdom, UUID player, List<OutpostPurchaseItemEvent.Purchase> purchases) {
        List<Object> key = Arrays.asList(kingdom.getId(), player);
        OutpostPurchaseLogCollector collector = OUTPOST_PURCHASES.computeIfAbsent(key, k -> new OutpostPurchaseLogCollector());
        synchronized (collector) {
            purchases.forEach(collector::addPurchase);
            collector.setTask(BULK_DELAY, () -> {
                OUTPOST_PURCHASES.remove(key);
                kingdom.log(new LogOutpostItemPurchase(player, collector.purchases.values()));
            });
        }
    }

    /**
     * Adds the purchase to the player's running total for the item. Once no further purchase came
     * for {@link #BULK_DELAY} ticks, the log built by rebuild from the totals goes into the
     * kingdom's logs.
     */
    public static <L extends LogKingdomItemPurchase> void handlePurchase(Kingdom kingdom, L log,
                                                                         Function<BulkKingdomItemPurchaseLogCollector, L> rebuild) {
        List<Object> key = Arrays.asList(kingdom.getId(), log.getPlayer().getId(), log.getClass(), log.getStyle());
        BulkKingdomItemPurchaseLogCollector collector = PURCHASES.computeIfAbsent(key, k -> new BulkKingdomItemPurchaseLogCollector());
        synchronized (collector) {
            collector.addAmount(log.getAmount());
            collector.addResourcePointCost(log.getResourcePointsCost());
            collector.setTask(BULK_DELAY, () -> {
                PURCHASES.remove(key);
                kingdom.log(rebuild.apply(collector));
            });
        }
    }
}

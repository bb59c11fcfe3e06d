/*
 * Merges outpost purchase events into one entry per purchase name, while the inherited start time
 * and delayed task mark the collection window. Each addPurchase call replaces the map value with a
 * new Purchase holding the summed amount and cost, so values are rebuilt rather than changed in
 * place.
 */
package org.renvaro.managers.logger;

import java.util.HashMap;

import org.renvaro.constants.group.model.logs.purchases.LogOutpostItemPurchase;
import org.renvaro.events.items.structures.OutpostPurchaseItemEvent;

final class OutpostPurchaseLogCollector extends TimedLogCollector {
    final HashMap<String, LogOutpostItemPurchase.Purchase> purchases = new HashMap<>();

    final void addPurchase(OutpostPurchaseItemEvent.Purchase purchase) {
        // Example: two purchases of one name, first amount 2 and cost 10, then amount 3 and cost
        // 5, leave a single entry with amount 5 and cost 15.
        this.purchases.compute(purchase.getName(), (name, existing) -> {
            if (existing == null) {
                return new LogOutpostItemPurchase.Purchase(
                        purchase.getName(),
                        purchase.getItem().getAmount(),
                        purchase.getResourcePointsCost()
                );
            } else {
                return new LogOutpostItemPurchase.Purchase(
                        purchase.getName(),
                        purchase.getItem().getAmount() + existing.getAmount(),
                        purchase.getResourcePointsCost() + existing.getResourcePointsCost()
                );
            }
        });
    }
}

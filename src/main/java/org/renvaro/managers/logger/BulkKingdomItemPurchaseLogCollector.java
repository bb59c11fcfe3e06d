/*
 * Sums item counts and resource-point costs across calls, both starting at zero, while the parent
 * class tracks when collection began and holds its one delayed task.
 */
package org.renvaro.managers.logger;

public class BulkKingdomItemPurchaseLogCollector extends TimedLogCollector {
    private int amount;
    private long resourcePointsCost;

    public void addResourcePointCost(long cost) {
        this.resourcePointsCost += cost;
    }

    public long getResourcePointsCost() {
        return resourcePointsCost;
    }

    public void addAmount(int count) {
        this.amount += count;
    }

    public int getAmount() {
        return amount;
    }
}

/*
 * Holds an id fixed at construction, an item amount and an accumulated resource-point cost,
 * alongside the inherited start time and delayed task.
 */
package org.renvaro.managers.logger;

final class ItemTally extends TimedLogCollector {
    private final int id;
    private int amount;
    private long resourcePointsCost;

    ItemTally(int id) {
        this.id = id;
    }

    /**
     * Replaces the amount outright, unlike the cost, which addResourcePointCost sums.
     */
    public final void setAmount(int amount) {
        this.amount = amount;
    }

    public final void addResourcePointCost(long cost) {
        this.resourcePointsCost += cost;
    }

    public final int getAmount() {
        return amount;
    }

    public final int getId() {
        return id;
    }

    public final long getResourcePointsCost() {
        return resourcePointsCost;
    }
}

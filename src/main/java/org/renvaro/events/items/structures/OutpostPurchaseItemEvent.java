/*
 * Describes one outpost checkout: the buying player and a list of Purchase entries, each holding
 * an option name, an ItemStack and its resource point price. Listeners may read the list or cancel
 * the whole checkout through one flag. Nothing in this class totals the prices or hands out the
 * items.
 */
package org.renvaro.events.items.structures;

import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * A player buying items from an outpost for resource points; cancelling it stops the purchase.
 */
public class OutpostPurchaseItemEvent extends KingdomsEvent implements Cancellable, PlayerOperator {
    private static final HandlerList handlers = new HandlerList();
    private final KingdomPlayer player;
    /**
     * The list is kept as given, with no copy, so any change made to it by a listener or by the
     * caller shows through getPurchases.
     */
    private final List<Purchase> purchases;
    private boolean cancelled;

    public OutpostPurchaseItemEvent(KingdomPlayer player, List<Purchase> purchases) {
        this.player = player;
        this.purchases = purchases;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @NotNull
    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    @Override
    public KingdomPlayer getPlayer() {
        return player;
    }

    /**
     * This returns the stored list itself, so removing an entry here changes what the event
     * reports to later listeners and to the caller.
     */
    public List<Purchase> getPurchases() {
        return purchases;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * One item bought: its option name, the item with its amount and the price.
     */
    public static final class Purchase {
        private final String name;
        private final ItemStack item;
        /**
         * The price of this entry alone; the total must be summed over the list, e.g. entries of
         * 10 and 25 come to 35.
         */
        private final long resourcePointsCost;

        public Purchase(String name, ItemStack item, long resourcePointsCost) {
            this.name = name;
            this.item = item;
            this.resourcePointsCost = resourcePointsCost;
        }

        public String getName() {
            return name;
        }

        public ItemStack getItem() {
            return item;
        }

        public long getResourcePointsCost() {
            return resourcePointsCost;
        }
    }
}

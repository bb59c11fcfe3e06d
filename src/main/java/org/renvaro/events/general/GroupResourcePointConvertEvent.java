package org.renvaro.events.general;

import java.util.Collections;
import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import org.renvaro.abstraction.GroupOperator;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Unmodifiable;

/**
 * Listeners may cancel, change the point amount, or change the leftovers returned to the player.
 */
public class GroupResourcePointConvertEvent extends KingdomsEvent implements Cancellable, GroupOperator {
    private static final HandlerList handlers = new HandlerList();
    private final @Nullable KingdomPlayer kingdomPlayer;
    private final @Nullable List<ItemStack> items;
    private final Group group;
    private @Nullable List<ItemStack> leftOvers;
    private long amount;
    private boolean cancelled;

    /**
     * Lists are kept as given, not copied. Amount is not range checked.
     */
    public GroupResourcePointConvertEvent(@NonNull Group group, long amount, @Nullable KingdomPlayer kingdomPlayer, @Nullable List<ItemStack> items, @Nullable List<ItemStack> leftOvers) {
        this.group = group;
        this.amount = amount;
        this.kingdomPlayer = kingdomPlayer;
        this.items = items;
        this.leftOvers = leftOvers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @NotNull
    public HandlerList getHandlers() {
        return handlers;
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
     * The player may be null in case of external calls
     *
     * @return The player who did the action
     */
    public @Nullable KingdomPlayer getKingdomPlayer() {
        return kingdomPlayer;
    }

    /**
     * Gets the amount of resource
     *
     * @return the amount
     */
    public long getAmount() {
        return amount;
    }

    /**
     * Sets the new amount of resource that will be added to the group
     *
     * @param amount the amount
     */
    public void setAmount(long amount) {
        // The amount is taken as given, with no bounds check.
        this.amount = amount;
    }

    /**
     * Gets an unmodifiable view of all items that are
     * willing to be processed
     * <p>
     * The items may be null.
     *
     * @return an unmodifiable view of the items
     */
    public @Nullable @Unmodifiable List<ItemStack> getItems() {
        // Each call wraps the stored list again. Changes made through the list passed to the
        // constructor still show through.
        return items == null ? null : Collections.unmodifiableList(items);
    }

    /**
     * Gets all leftovers that are willing
     * to be given to the player.
     *
     * @return the leftovers
     */
    public @Nullable List<ItemStack> getLeftOvers() {
        // Returned directly, so listeners may edit it in place as well as replace it with
        // setLeftOvers.
        return leftOvers;
    }

    /**
     * Sets the leftovers after calculating amounts.
     * <p>
     * See {@link #getLeftOvers()} for details
     *
     * @param leftOvers the leftovers
     */
    public void setLeftOvers(@Nullable List<ItemStack> leftOvers) {
        this.leftOvers = leftOvers;
    }

    /**
     * Gets the group
     *
     * @return the group
     */
    @Override
    public Group getGroup() {
        return group;
    }

}

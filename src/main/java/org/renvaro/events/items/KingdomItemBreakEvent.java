/*
 * Wraps a kingdom item's removal together with its KingdomItemRemoveContext; the player given to
 * the parent is taken from that context, so it is null when the context names none, as with the
 * shared DEFAULT.
 */
package org.renvaro.events.items;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.constants.land.abstraction.KingdomItem;

/**
 * A kingdom item being removed; cancelling it keeps the item.
 */
public class KingdomItemBreakEvent<T extends KingdomItem<?>> extends KingdomItemEmbeddedEvent {
    private static final HandlerList handlers = new HandlerList();
    private final KingdomItemRemoveContext context;

    /**
     * The context must not be null, because its player is read before anything is stored.
     */
    public KingdomItemBreakEvent(T item, KingdomItemRemoveContext context) {
        super(context.getPlayer(), item);
        this.context = context;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @NotNull
    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    /**
     * The cast holds because the constructor only accepts a T, and the parent keeps that same
     * object.
     */
    @SuppressWarnings("unchecked")
    @Override
    public T getKingdomItem() {
        return (T) super.getKingdomItem();
    }

    public KingdomItemRemoveContext getContext() {
        return context;
    }
}

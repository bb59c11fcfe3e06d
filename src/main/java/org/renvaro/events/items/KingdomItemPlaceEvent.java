package org.renvaro.events.items;

import org.bukkit.block.Block;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.jetbrains.annotations.NotNull;
import org.renvaro.constants.land.abstraction.KingdomItem;

/**
 * A kingdom item being placed; cancelling it keeps it from being placed.
 */
public class KingdomItemPlaceEvent<T extends KingdomItem<?>> extends KingdomItemEmbeddedEvent {
    private static final HandlerList handlers = new HandlerList();
    private final KingdomItemPlaceContext context;

    public KingdomItemPlaceEvent(T item, KingdomItemPlaceContext context) {
        super(context.getPlayer(), item);
        this.context = context;
    }

    /**
     * The block place event the server would fire for placing an item on the block, built from the
     * player's click.
     */
    public static BlockPlaceEvent fromInteractEvent(PlayerInteractEvent event, Block block) {
        return new BlockPlaceEvent(block, block.getState(), event.getClickedBlock(), event.getItem(), event.getPlayer(), true, event.getHand());
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @NotNull
    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getKingdomItem() {
        return (T) super.getKingdomItem();
    }

    public KingdomItemPlaceContext getContext() {
        return context;
    }
}

/*
 * Carries a player's click on a kingdom item, along with the server's PlayerInteractEvent and the
 * land where it happened; the cancel flag lives in the parent.
 */
package org.renvaro.events.items;

import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerInteractEvent;
import org.jetbrains.annotations.NotNull;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.KingdomItem;
import org.renvaro.constants.player.KingdomPlayer;

/**
 * A player clicking a kingdom item; cancelling it keeps the item's GUI closed.
 */
public class KingdomItemInteractEvent<T extends KingdomItem<?>> extends KingdomItemEmbeddedEvent {
    private static final HandlerList handlers = new HandlerList();
    private final PlayerInteractEvent interactEvent;
    private final Land land;

    public KingdomItemInteractEvent(PlayerInteractEvent interactEvent, Land land, T item) {
        // The KingdomPlayer is looked up from the clicking Player once, when the event is built,
        // so every listener gets that same object.
        super(KingdomPlayer.getKingdomPlayer(interactEvent.getPlayer()), item);
        this.interactEvent = interactEvent;
        this.land = land;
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
     * The cast holds because the constructor only accepts a T as the item stored in the parent.
     */
    @SuppressWarnings("unchecked")
    @Override
    public T getKingdomItem() {
        return (T) super.getKingdomItem();
    }

    public PlayerInteractEvent getInteractEvent() {
        return interactEvent;
    }

    public Land getLand() {
        return land;
    }
}

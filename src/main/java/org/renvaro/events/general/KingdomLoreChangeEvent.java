/*
 * Carries a kingdom's proposed lore and the player changing it to listeners, who may cancel the
 * change or substitute the text with setNewLore. Only the lore and the cancel flag change after
 * construction, so code applying the change should read getNewLore after dispatch.
 */
package org.renvaro.events.general;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.KingdomOperator;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * A kingdom's lore changing; listeners may cancel it or replace the new lore.
 */
public class KingdomLoreChangeEvent extends KingdomsEvent implements Cancellable, KingdomOperator {
    private static final HandlerList handlers = new HandlerList();
    private final Kingdom kingdom;
    /**
     * Not final, so listeners can rewrite it; no length or content check is applied here.
     */
    private String newLore;
    private final KingdomPlayer player;
    private boolean cancelled;

    public KingdomLoreChangeEvent(Kingdom kingdom, String newLore, KingdomPlayer player) {
        this.kingdom = kingdom;
        this.newLore = newLore;
        this.player = player;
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
    public Kingdom getKingdom() {
        return kingdom;
    }

    /**
     * @return the lore to set; null removes it
     */
    public String getNewLore() {
        return newLore;
    }

    public void setNewLore(String newLore) {
        this.newLore = newLore;
    }

    /**
     * Unlike getKingdom, this does not override an interface method, because the class implements
     * KingdomOperator but not PlayerOperator.
     */
    public KingdomPlayer getPlayer() {
        return player;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}

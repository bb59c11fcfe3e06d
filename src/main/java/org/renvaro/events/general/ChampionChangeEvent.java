/*
 * Holds a kingdom's old and proposed champion type, plus the player behind the change, and passes
 * them to listeners. The kingdom, old type and player are fixed at construction. The new type and
 * the cancel flag are the only values listeners can write, so code that fires the event has to
 * read getNewType after dispatch to pick up a substituted type.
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
 * A kingdom changing its champion type; listeners may cancel it or pick another type.
 */
public class ChampionChangeEvent extends KingdomsEvent implements Cancellable, KingdomOperator {
    private static final HandlerList handlers = new HandlerList();
    private final Kingdom kingdom;
    private final String oldType;
    /**
     * Not final, unlike oldType, because setNewType lets listeners swap in a different type.
     */
    private String newType;
    private final KingdomPlayer player;
    private boolean cancelled;

    public ChampionChangeEvent(Kingdom kingdom, String oldType, String newType, KingdomPlayer player) {
        this.kingdom = kingdom;
        this.oldType = oldType;
        this.newType = newType;
        this.player = player;
    }

    /**
     * Static because Bukkit finds the handlers of an event class through this method.
     */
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

    public String getOldType() {
        return oldType;
    }

    public String getNewType() {
        return newType;
    }

    public void setNewType(String newType) {
        this.newType = newType;
    }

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

/*
 * Carries a kingdom's entry into a nation, with the nation, the kingdom and a player, plus a
 * cancel flag that listeners may set to stop the join.
 */
package org.renvaro.events.members;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.KingdomOperator;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * A kingdom joining a nation; cancelling it keeps the kingdom out.
 */
public class NationJoinEvent extends KingdomsEvent implements Cancellable, KingdomOperator {
    private static final HandlerList handlers = new HandlerList();
    private final Nation nation;
    private final Kingdom kingdom;
    /**
     * This class implements KingdomOperator but not PlayerOperator, so code that reaches players
     * through PlayerOperator will not find this player.
     */
    private final KingdomPlayer player;
    private boolean cancelled;

    /**
     * No argument is checked.
     */
    public NationJoinEvent(Nation nation, Kingdom kingdom, KingdomPlayer player) {
        this.nation = nation;
        this.kingdom = kingdom;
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

    public Nation getNation() {
        return nation;
    }

    @Override
    public Kingdom getKingdom() {
        return kingdom;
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

/*
 * Carries a champion ability and the invasion it acts in to listeners, together with a flag they
 * can set to cancel it. Both of these values are fixed at construction, so only the cancel flag
 * changes afterwards.
 */
package org.renvaro.events.general;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.constants.group.upgradable.champion.ChampionAbility;
import org.renvaro.events.KingdomsEvent;
import org.renvaro.managers.invasions.Invasion;

/**
 * Fired before a champion ability acts during an invasion; cancelling it stops the ability.
 */
public class ChampionAbilityEvent extends KingdomsEvent implements Cancellable {
    /**
     * One list is shared by every instance, so a listener registered for this event class receives
     * all of them. Bukkit looks it up through the static getter.
     */
    private static final HandlerList handlers = new HandlerList();
    private final ChampionAbility ability;
    private final Invasion invasion;
    private boolean cancelled;

    public ChampionAbilityEvent(ChampionAbility ability, Invasion invasion) {
        this.ability = ability;
        this.invasion = invasion;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @NotNull
    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public ChampionAbility getAbility() {
        return ability;
    }

    public Invasion getInvasion() {
        return invasion;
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

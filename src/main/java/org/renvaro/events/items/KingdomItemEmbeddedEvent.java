package org.renvaro.events.items;

import org.bukkit.event.Cancellable;
import org.renvaro.abstraction.KingdomItemOperator;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.land.abstraction.KingdomItem;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * Base of the events about a player and one kingdom item (placing, breaking, interacting).
 */
public abstract class KingdomItemEmbeddedEvent extends KingdomsEvent implements Cancellable, KingdomItemOperator, PlayerOperator {
    private final KingdomPlayer player;
    private final KingdomItem<?> kingdomItem;
    private boolean cancelled;

    protected KingdomItemEmbeddedEvent(KingdomPlayer player, KingdomItem<?> kingdomItem) {
        this.player = player;
        this.kingdomItem = kingdomItem;
    }

    /**
     * @return the player, or null if no player caused it
     */
    @Override
    public KingdomPlayer getPlayer() {
        return player;
    }

    @Override
    public KingdomItem getKingdomItem() {
        return kingdomItem;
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

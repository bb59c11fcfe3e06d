package org.renvaro.events.items;

import org.bukkit.event.Event;
import org.renvaro.constants.player.KingdomPlayer;

/**
 * How a kingdom item is removed: by whom, because of which event, and whether it drops as an item.
 */
public class KingdomItemRemoveContext {
    /**
     * No player, no cause, drops the item. Shared: do not change it.
     */
    public static final KingdomItemRemoveContext DEFAULT = new KingdomItemRemoveContext();

    private KingdomPlayer player;
    private Event cause;
    private boolean dropsItem = true;

    public KingdomPlayer getPlayer() {
        return player;
    }

    public void setPlayer(KingdomPlayer player) {
        this.player = player;
    }

    /**
     * @return the event that caused the removal (a block break, a GUI click, a turret shot...), or null
     */
    public Event getCause() {
        return cause;
    }

    public void setCause(Event cause) {
        this.cause = cause;
    }

    public boolean dropsItem() {
        return dropsItem;
    }

    public void setDropsItem(boolean dropsItem) {
        this.dropsItem = dropsItem;
    }
}

package org.renvaro.events.general.upgrade;

import org.bukkit.event.Cancellable;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.group.upgradable.Upgrade;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * Something being upgraded from one level to another for a resource point cost. Listeners may
 * cancel it or change the cost; subclasses keep their own handler lists.
 */
public abstract class UpgradeEvent extends KingdomsEvent implements Cancellable, PlayerOperator {
    private final Upgrade upgrade;
    private final KingdomPlayer player;
    private final int level;
    private final int newLevel;
    private long resourcePointsCost;
    private boolean cancelled;

    protected UpgradeEvent(Upgrade upgrade, KingdomPlayer player, int level, int newLevel, long resourcePointsCost) {
        this.upgrade = upgrade;
        this.player = player;
        this.level = level;
        this.newLevel = newLevel;
        this.resourcePointsCost = resourcePointsCost;
    }

    public Upgrade getUpgrade() {
        return upgrade;
    }

    /**
     * @return the player who upgrades, or null
     */
    @Override
    public KingdomPlayer getPlayer() {
        return player;
    }

    public int getLevel() {
        return level;
    }

    public int getNewLevel() {
        return newLevel;
    }

    public long getResourcePointsCost() {
        return resourcePointsCost;
    }

    public void setResourcePointsCost(long resourcePointsCost) {
        this.resourcePointsCost = resourcePointsCost;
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

package org.renvaro.events.items.turrets;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * Ammo being added to a turret; listeners may cancel it or change the amount and cost.
 */
public class TurretAmmoFillEvent extends KingdomsEvent implements Cancellable, PlayerOperator {
    private static final HandlerList handlers = new HandlerList();
    private final Turret turret;
    private int amount;
    private long cost;
    private final FillType fillType;
    private final KingdomPlayer player;
    private boolean cancelled;

    /**
     * @param cost   the resource points paid
     * @param player the buyer, or null when no player fills it
     */
    public TurretAmmoFillEvent(Turret turret, int amount, long cost, FillType fillType, KingdomPlayer player) {
        this.turret = turret;
        this.amount = amount;
        this.cost = cost;
        this.fillType = fillType;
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

    public Turret getTurret() {
        return turret;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public long getCost() {
        return cost;
    }

    public void setCost(long cost) {
        this.cost = cost;
    }

    public FillType getFillType() {
        return fillType;
    }

    @Override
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

    /**
     * How the ammo is added.
     */
    public enum FillType {
        /** One purchase from the turret's GUI. */
        NORMAL_PURCHASE,
        /** Filling it up at once from the GUI. */
        BULK_PURCHASE,
        /** Refilled by a regulator. */
        REGULATOR
    }
}

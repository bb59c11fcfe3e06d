/*
 * Cancellable event raised when a group's color is about to change. It carries the group, the
 * acting player and the proposed color. Listeners may replace the proposed color or cancel the
 * change. The old color is read live from the group, not captured when the event is built.
 */
package org.renvaro.events.general;

import java.awt.Color;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.renvaro.abstraction.GroupOperator;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;

public class GroupColorChangeEvent extends KingdomsEvent implements Cancellable, GroupOperator, PlayerOperator {
    /**
     * Bukkit expects one static handler list per event class, returned by both the static and the
     * instance getter.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Group group;
    private final KingdomPlayer player;
    /**
     * Not final, so listeners can swap the proposed color. Null is allowed.
     */
    private @Nullable Color newColor;
    private boolean cancelled;

    public GroupColorChangeEvent(@NotNull Group group, @Nullable Color newColor, KingdomPlayer player) {
        this.group = group;
        this.newColor = newColor;
        this.player = player;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public @Nullable Color getNewColor() {
        return newColor;
    }

    /**
     * Reads the group's current color. It reports the old value only until the group is updated.
     */
    public @Nullable Color getOldColor() {
        return group.getColor();
    }

    /**
     * Whatever is set here is what getNewColor returns to code that reads the event after
     * dispatch.
     */
    public void setNewColor(@Nullable Color newColor) {
        this.newColor = newColor;
    }

    @NotNull
    public HandlerList getHandlers() {
        return handlers;
    }

    /**
     * Stays false unless a listener cancels the event.
     */
    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * The player who did the action
     *
     * @return the player
     */
    @Override
    public @NonNull KingdomPlayer getPlayer() {
        return player;
    }

    /**
     * The group
     *
     * @return the group
     */
    @Override
    public @NonNull Group getGroup() {
        return group;
    }
}

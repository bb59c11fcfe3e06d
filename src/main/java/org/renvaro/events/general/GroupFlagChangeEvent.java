/*
 * Cancellable event raised when a group's flag is about to change. It holds the group, the acting
 * player and the proposed flag string. Listeners may replace the flag, including with null, or
 * cancel. The old flag is read from the group when asked, not stored.
 */
package org.renvaro.events.general;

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

public class GroupFlagChangeEvent extends KingdomsEvent implements Cancellable, GroupOperator, PlayerOperator {
    /**
     * Bukkit needs this per-class static list, exposed by both the static getter and getHandlers.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Group group;
    private final KingdomPlayer player;
    /**
     * Mutable, so that setNewFlag can override the value given to the constructor.
     */
    private @Nullable String newFlag;
    private boolean cancelled;

    public GroupFlagChangeEvent(@NotNull Group group, @Nullable String newFlag, KingdomPlayer player) {
        this.group = group;
        this.newFlag = newFlag;
        this.player = player;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public @Nullable String getNewFlag() {
        return newFlag;
    }

    /**
     * Returns the group's current flag, which is the old one only until the group changes.
     */
    public String getOldFlag() {
        return group.getFlag();
    }

    /**
     * Lets a listener rewrite the flag. Null is accepted.
     */
    public void setNewFlag(@Nullable String newFlag) {
        this.newFlag = newFlag;
    }

    @NotNull
    public HandlerList getHandlers() {
        return handlers;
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

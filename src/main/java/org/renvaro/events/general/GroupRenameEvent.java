/*
 * Cancellable event raised when a group is about to be renamed. It holds the group, the proposed
 * name and the acting player. Listeners may replace the name or cancel. The old name is read from
 * the group on demand.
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

public class GroupRenameEvent extends KingdomsEvent implements Cancellable, GroupOperator, PlayerOperator {
    private static final HandlerList handlers = new HandlerList();
    private final Group group;
    /**
     * Mutable, so setNewName can replace the name given to the constructor.
     */
    private @NonNull String newName;
    /**
     * Set only in the constructor. It may be null.
     */
    private @Nullable KingdomPlayer player;
    private boolean cancelled;

    public GroupRenameEvent(@NonNull Group group, @NonNull String newName, KingdomPlayer player) {
        this.group = group;
        this.newName = newName;
        this.player = player;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public @NonNull String getNewName() {
        return newName;
    }

    /**
     * Returns the group's current name. After the rename is applied, this equals the new name.
     */
    public @Nullable String getOldName() {
        return group.getName();
    }

    public void setNewName(@NonNull String newName) {
        this.newName = newName;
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
     * @return the player who did the action
     */
    @Override
    @org.jetbrains.annotations.Nullable
    public KingdomPlayer getPlayer() {
        return player;
    }

    /**
     * The group
     *
     * @return the group
     */
    @Override
    @org.jetbrains.annotations.Nullable
    public Group getGroup() {
        // Always the group passed to the constructor.
        return group;
    }

}

/*
 * Reports the hidden state a group is about to take and the player asking for it, with a cancel
 * flag listeners may set. Unlike the tag and lore events, the target state is final, so listeners
 * can only veto the change and cannot flip it.
 */
package org.renvaro.events.general;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.GroupOperator;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * A group being hidden from (or shown in) public lists; cancelling it keeps the current state.
 */
public class GroupHiddenStateChangeEvent extends KingdomsEvent implements Cancellable, GroupOperator, PlayerOperator {
    /**
     * Shared by all instances; Bukkit reaches it through the static getHandlerList.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Group group;
    /**
     * True means the group is to be hidden and false that it is to be shown again; this is the
     * requested state, not the current one.
     */
    private final boolean hidden;
    private final KingdomPlayer player;
    private boolean cancelled;

    public GroupHiddenStateChangeEvent(Group group, boolean hidden, KingdomPlayer player) {
        this.group = group;
        this.hidden = hidden;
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

    @Override
    public Group getGroup() {
        return group;
    }

    @Override
    public KingdomPlayer getPlayer() {
        return player;
    }

    public boolean isHidden() {
        return hidden;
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

/*
 * Carries a group's proposed new tag and the player changing it to listeners, who may cancel the
 * change or substitute another tag through setNewTag. The group and player are fixed at
 * construction. The tag and the cancel flag stay writable during dispatch, so the final tag is
 * whatever the last listener left.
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
 * A group's tag changing; listeners may cancel it or replace the new tag.
 */
public class GroupTagRenameEvent extends KingdomsEvent implements Cancellable, GroupOperator, PlayerOperator {
    private static final HandlerList handlers = new HandlerList();
    private final Group group;
    /**
     * Mutable so listeners can replace it; setting it to null turns the rename into a removal.
     */
    private String newTag;
    private final KingdomPlayer player;
    private boolean cancelled;

    public GroupTagRenameEvent(Group group, String newTag, KingdomPlayer player) {
        this.group = group;
        this.newTag = newTag;
        this.player = player;
    }

    /**
     * Static so Bukkit can find the shared handler list for this class.
     */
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

    /**
     * @return the tag to set; null removes it
     */
    public String getNewTag() {
        return newTag;
    }

    public void setNewTag(String newTag) {
        this.newTag = newTag;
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

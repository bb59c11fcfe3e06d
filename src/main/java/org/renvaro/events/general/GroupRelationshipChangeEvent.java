/*
 * Cancellable event raised when one group's relation toward another is about to change. The two
 * groups must be of exactly the same runtime class. The acting player may be null. Message
 * placeholders come from the player if present, otherwise from the first group, along with the
 * second group and the new relation.
 */
package org.renvaro.events.general;

import java.util.Objects;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.locale.provider.MessageBuilder;

public class GroupRelationshipChangeEvent extends KingdomsEvent implements Cancellable, PlayerOperator {
    private static final HandlerList handlers = new HandlerList();

    private final Group first, second;
    private final KingdomRelation newRelation;
    private final @Nullable KingdomPlayer player;
    private boolean cancelled;

    /**
     * first, second and newRelation must be non-null, or the constructor throws
     * NullPointerException. player may be null.
     */
    public GroupRelationshipChangeEvent(@Nullable KingdomPlayer player, Group first, Group second, KingdomRelation newRelation) {
        this.player = player;
        this.first = Objects.requireNonNull(first);
        this.second = Objects.requireNonNull(second);
        this.newRelation = Objects.requireNonNull(newRelation);
        // The classes are compared exactly, so two different subclasses are rejected even if they
        // share a parent.
        if (first.getClass() != second.getClass()) {
            throw new IllegalArgumentException("Relationship cannot change between two different group types: " + first.getClass().getName() + " - " + second.getClass().getName());
        }
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    /**
     * Gets the old relationship between the two groups
     *
     * @return the old relationship of the first group towards the second
     */
    public KingdomRelation getOldRelation() {
        // Looks up the first group's relations by the second group's id. It shows only the first
        // group's view, as it stands now.
        return first.getRelations().get(second.getId());
    }

    /**
     * The player's offline player is used when known. Otherwise the first group supplies the
     * context.
     */
    @Override
    public void addMessageContextEdits(@NotNull MessageBuilder builder) {
        if (player != null) {
            builder.withContext(player.getOfflinePlayer());
        } else {
            builder.withContext(first);
        }
        // Always adds the second group and the new relation's enum constant name, stored under
        // "new_relation".
        builder.setRelationalSecond(second);
        builder.raw("new_relation", newRelation.name());
    }

    @NotNull
    public HandlerList getHandlers() {
        return handlers;
    }

    public Group getFirst() {
        return first;
    }

    public Group getSecond() {
        return second;
    }

    public KingdomRelation getNewRelation() {
        return newRelation;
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
     * May be null if no player caused the change.
     *
     * @return the player who did the action
     */
    @Override
    public @Nullable KingdomPlayer getPlayer() {
        return player;
    }

}

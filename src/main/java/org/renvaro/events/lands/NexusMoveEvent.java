/*
 * Describes a nexus structure being moved from one location to another, and lets listeners cancel
 * the move or change where it goes and which structure replaces it. The origin, the original
 * structure and the player are fixed at construction. The destination and the replacement
 * structure can be swapped by listeners, and the cancelled flag stays false until a listener sets
 * it.
 */
package org.renvaro.events.lands;

import java.util.Objects;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.renvaro.abstraction.KingdomItemOperator;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This event is called when a Nexus is being moved
 */
public class NexusMoveEvent extends KingdomsEvent implements Cancellable, KingdomItemOperator, PlayerOperator {
    /**
     * Its own static list keeps this event's listeners apart from those of other events, and
     * getHandlerList and getHandlers must return this same object.
     */
    private static final HandlerList handlerList = new HandlerList();

    private final KingdomPlayer player;
    private final SimpleLocation from;
    private SimpleLocation to;
    private final Structure structure;
    private Structure newStructure;
    private boolean cancelled;

    /**
     * Stores its arguments without null checks; only the setters reject null.
     */
    public NexusMoveEvent(Structure structure, Structure newStructure, KingdomPlayer player, SimpleLocation from, SimpleLocation to) {
        this.structure = structure;
        this.newStructure = newStructure;
        this.player = player;
        this.from = from;
        this.to = to;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

   @NotNull
    public HandlerList getHandlers() {
        return handlerList;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public @Nullable SimpleLocation getFrom() {
        return from;
    }

    public @NonNull SimpleLocation getTo() {
        return to;
    }

    public void setTo(@NonNull SimpleLocation loc) {
        // Throws NullPointerException on null, so a listener cannot clear the destination.
        Objects.requireNonNull(loc);
        this.to = loc;
    }

    @Override
    @Nullable
    public KingdomPlayer getPlayer() {
        return player;
    }

    public @NonNull Structure getNewStructure() {
        return newStructure;
    }

    public void setNewStructure(@NonNull Structure newStructure) {
        Objects.requireNonNull(newStructure);
        this.newStructure = newStructure;
    }

    /**
     * Returns the structure being moved, while getNewStructure returns its replacement.
     */
    @Override
    @Nullable
    public Structure getKingdomItem() {
        return structure;
    }
}

/*
 * Pairs a GUI with the player it is about to open for, letting listeners veto the opening through
 * the cancel flag. Listeners cannot swap the player or the GUI, since both fields are final.
 */
package org.renvaro.events.general;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.events.KingdomsEvent;
import org.renvaro.gui.InteractiveGUI;

/**
 * A plug-in GUI about to be shown to a player; cancelling it keeps it closed.
 */
public class KingdomGUIOpenEvent extends KingdomsEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    /**
     * The Bukkit player the GUI opens for, not the kingdom player wrapper that the other events
     * carry.
     */
    private final Player owner;
    private final InteractiveGUI gui;
    private boolean cancelled;

    public KingdomGUIOpenEvent(Player owner, InteractiveGUI gui) {
        this.owner = owner;
        this.gui = gui;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @NotNull
    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public Player getOwner() {
        return owner;
    }

    public InteractiveGUI getGUI() {
        return gui;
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

/*
 * Carries one chat channel switch through Bukkit's event dispatch. The player and the old channel
 * are fixed when the event is built, while the new channel and the cancelled flag stay writable so
 * listeners can change the outcome. One static handler list backs both getHandlerList and
 * getHandlers, as Bukkit expects of every event class.
 */
package org.renvaro.events.members;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.KingdomsChatChannel;
import org.renvaro.events.KingdomsEvent;

/**
 * A player switching chat channels; listeners may cancel it or pick another channel.
 */
public class PlayerChangeChatChannelEvent extends KingdomsEvent implements Cancellable, PlayerOperator {
    /**
     * Shared by all instances, since Bukkit finds listeners through the static getHandlerList and
     * the instance getHandlers must return that same list.
     */
    private static final HandlerList handlers = new HandlerList();
    private final KingdomPlayer player;
    private final KingdomsChatChannel oldChannel;
    /**
     * Not final, so listeners can redirect the switch; after dispatch this holds the channel the
     * last writer chose.
     */
    private KingdomsChatChannel newChannel;
    /**
     * Stays false unless a listener cancels.
     */
    private boolean cancelled;

    public PlayerChangeChatChannelEvent(KingdomPlayer player, KingdomsChatChannel oldChannel, KingdomsChatChannel newChannel) {
        this.player = player;
        this.oldChannel = oldChannel;
        this.newChannel = newChannel;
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
    public KingdomPlayer getPlayer() {
        return player;
    }

    public KingdomsChatChannel getOldChannel() {
        return oldChannel;
    }

    public KingdomsChatChannel getNewChannel() {
        return newChannel;
    }

    /**
     * Listeners run one after another on this same instance, so a later listener sees the channel
     * an earlier one set here.
     */
    public void setNewChannel(KingdomsChatChannel newChannel) {
        this.newChannel = newChannel;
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

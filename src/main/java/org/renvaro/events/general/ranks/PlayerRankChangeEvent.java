package org.renvaro.events.general.ranks;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.Rank;

/**
 * A player getting another rank in a kingdom or nation; {@link #getRank()} is the new rank.
 */
public class PlayerRankChangeEvent extends RankEvent {
    private static final HandlerList handlers = new HandlerList();
    private final Rank oldRank;
    private final KingdomPlayer by;

    /**
     * @param player the player whose rank changes
     * @param by     the player who changes it, or null
     */
    public PlayerRankChangeEvent(Rank newRank, Rank oldRank, Group group, KingdomPlayer player, KingdomPlayer by) {
        super(newRank, group, player);
        this.oldRank = oldRank;
        this.by = by;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @NotNull
    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public Rank getOldRank() {
        return oldRank;
    }

    public KingdomPlayer getBy() {
        return by;
    }
}

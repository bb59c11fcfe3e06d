/*
 * Holds the rank, group and player that rank events share, plus the cancel flag, so each subclass
 * adds only its own fields and handler list.
 */
package org.renvaro.events.general.ranks;

import org.bukkit.event.Cancellable;
import org.renvaro.abstraction.GroupOperator;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.Rank;
import org.renvaro.events.KingdomsEvent;

/**
 * Base of the events about a rank of a group; each subclass keeps its own handler list.
 */
public abstract class RankEvent extends KingdomsEvent implements Cancellable, GroupOperator, PlayerOperator {
    /**
     * For a rank change this is the new rank: PlayerRankChangeEvent passes its newRank here and
     * keeps the old rank in its own field.
     */
    private final Rank rank;
    private final Group group;
    private final KingdomPlayer player;
    private boolean cancelled;

    public RankEvent(Rank rank, Group group, KingdomPlayer player) {
        this.rank = rank;
        this.group = group;
        this.player = player;
    }

    public Rank getRank() {
        return rank;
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
     * The flag lives here once, so every subclass is cancellable without a field of its own.
     */
    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}

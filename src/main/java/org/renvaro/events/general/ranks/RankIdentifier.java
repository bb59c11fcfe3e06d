package org.renvaro.events.general.ranks;

import org.renvaro.constants.group.Group;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.Rank;

/**
 * Picks the rank a player should get in a group.
 */
public interface RankIdentifier {
    Rank identify(Group group, KingdomPlayer player);

    /** The rank right above the player's. */
    static RankIdentifier promote() {
        return new RelativePriorityRankIdentifier(-1);
    }

    /** The rank right below the player's. */
    static RankIdentifier demote() {
        return new RelativePriorityRankIdentifier(1);
    }

    /** The group's highest rank. */
    static RankIdentifier highestRank() {
        return (group, player) -> group.getRanks().getHighestRank();
    }
}

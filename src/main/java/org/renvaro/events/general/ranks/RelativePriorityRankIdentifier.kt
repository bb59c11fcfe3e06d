/*
 * Resolves a rank by offsetting the player's current rank priority within a group, using the
 * kingdom rank for a Kingdom and the nation rank for any other group.
 */
package org.renvaro.events.general.ranks

import org.renvaro.constants.group.Group
import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.constants.player.Rank

class RelativePriorityRankIdentifier(val jump: Int) : RankIdentifier {
    override fun identify(group: Group, player: KingdomPlayer): Rank {
        val current: Rank = (if (group is Kingdom) player.rank else player.nationRank)
            ?: throw IllegalStateException("Current rank is null: $group - $player")
        // Looks up current priority plus jump: priority 3 with jump -1 asks for 2. A null lookup
        // throws, with the group's rank count and list in the message.
        return group.getRanks().get(current.priority.plus(jump))
            ?: throw IllegalArgumentException(
                "Cannot jump from rank '" + current.toShortString() + "' "
                        + "in group '" + group.getName() + "' "
                        + " with maximum of " + group.getRanks().size.toString() + " ranks (" + group.getRanks()
                    .toString() + ") "
                        + "to rank with priority: " + current.priority.plus(jump) + ", jumped: " + jump
            )
    }
}

/*
 * Bukkit event announcing a new priority for a rank in a group on behalf of a player; the priority
 * is read-only once the event is built.
 */
package org.renvaro.events.general.ranks

import org.bukkit.event.Cancellable
import org.bukkit.event.HandlerList
import org.renvaro.constants.group.Group
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.constants.player.Rank

/**
 * Cancellable.
 */
class RankPriorityChangeEvent(
    rank: Rank, group: Group,
    player: KingdomPlayer,
    newPriority: Int
) : RankEvent(rank, group, player), Cancellable {

    val newPriority: Int
    override fun getHandlers(): HandlerList {
        return Companion.handlerList
    }

    companion object {
        /**
         * Exposed as a static getHandlerList(), which Bukkit looks up reflectively when
         * registering listeners.
         */
        @JvmStatic
        val handlerList = HandlerList()

    }

    init {
        this.newPriority = newPriority
    }
}

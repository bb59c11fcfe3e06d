/*
 * Bukkit event announcing a new symbol for a rank in a group; the symbol is a var, so listeners
 * can replace it while handling the event.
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
class RankSymbolChangeEvent(
    rank: Rank, group: Group, player: KingdomPlayer,
    newSymbol: String
) : RankEvent(rank, group, player), Cancellable {

    var newSymbol: String

    /**
     * Each event class returns its own static list, which keeps its listeners separate from those
     * of other rank events.
     */
    override fun getHandlers(): HandlerList {
        return Companion.handlerList
    }

    companion object {
        @JvmStatic
        val handlerList = HandlerList()
    }

    init {
        this.newSymbol = newSymbol
    }
}

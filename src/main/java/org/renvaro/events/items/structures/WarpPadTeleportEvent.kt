/*
 * A cancellable event for a player teleporting from a warp pad to a target structure. The
 * destination location and fuel cost are mutable, so listeners can change where the player lands
 * and what it costs; the pad and player are read through the operator interfaces.
 */
package org.renvaro.events.items.structures

import org.bukkit.Location
import org.bukkit.event.Cancellable
import org.bukkit.event.HandlerList
import org.renvaro.abstraction.KingdomItemOperator
import org.renvaro.abstraction.PlayerOperator
import org.renvaro.constants.land.structures.Structure
import org.renvaro.constants.land.structures.objects.WarpPad
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.events.KingdomsEvent

class WarpPadTeleportEvent(
    private val warpPad: WarpPad,
    private val player: KingdomPlayer?,
    val toItem: Structure,
    var location: Location,
    var fuelCost: Double
) : KingdomsEvent(), Cancellable, KingdomItemOperator, PlayerOperator {
    override fun getPlayer(): KingdomPlayer? {
        return player
    }

    /**
     * The return type is narrowed to WarpPad, so callers of this event need no cast.
     */
    override fun getKingdomItem(): WarpPad {
        return warpPad
    }

    /**
     * The flag starts false and setCancelled only stores it; acting on it is left to whoever fires
     * the event.
     */
    private var cancelled = false
    override fun isCancelled(): Boolean {
        return cancelled
    }

    override fun setCancelled(cancel: Boolean) {
        cancelled = cancel
    }

    override fun getHandlers(): HandlerList {
        return handlerList
    }

    companion object {
        private val handlerList = HandlerList()

        @JvmStatic
        fun getHandlerList(): HandlerList {
            return handlerList
        }
    }
}

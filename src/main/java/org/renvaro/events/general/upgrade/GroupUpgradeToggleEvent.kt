/*
 * Base for cancellable Bukkit events that switch a group's upgrade on or off. It holds the group,
 * upgrade, optional player and target state, and subclasses narrow getUpgrade by cast.
 */
package org.renvaro.events.general.upgrade

import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.HandlerList
import org.renvaro.abstraction.GroupOperator
import org.renvaro.abstraction.PlayerOperator
import org.renvaro.constants.group.Group
import org.renvaro.constants.group.upgradable.Upgrade
import org.renvaro.constants.player.KingdomPlayer

abstract class GroupUpgradeToggleEvent(
    private val group: Group,
    private val upgrade: Upgrade,
    private val player: KingdomPlayer?,
    val enabled: Boolean
) : Event(), Cancellable, GroupOperator, PlayerOperator {
    /**
     * Starts false; only setCancelled changes it.
     */
    private var cancelled = false

    open fun getUpgrade(): Upgrade {
        return upgrade
    }

    override fun isCancelled(): Boolean {
        return cancelled
    }

    override fun setCancelled(cancel: Boolean) {
        this.cancelled = cancel
    }

    override fun getGroup(): Group? {
        return group
    }

    /**
     * Null when no player was passed to the constructor.
     */
    override fun getPlayer(): KingdomPlayer? {
        return player
    }

    /**
     * Subclasses override this to return their own lists.
     */
    override fun getHandlers(): HandlerList {
        return handlerList
    }

    companion object {
        @JvmStatic
        val handlerList = HandlerList()
    }
}

/*
 * A Bukkit event for upgrading a kingdom item from one level to another at a resource point cost,
 * which exposes the item through KingdomItemOperator.
 */
package org.renvaro.events.items

import org.bukkit.event.HandlerList
import org.renvaro.abstraction.KingdomItemOperator
import org.renvaro.constants.group.upgradable.Upgrade
import org.renvaro.constants.land.abstraction.KingdomItem
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.events.general.upgrade.UpgradableUpgradeEvent

/**
 * The item's style is cast to Upgrade for the superclass, so building this event for an item whose
 * style is not an Upgrade throws ClassCastException.
 */
class KingdomItemUpgradeEvent(
    val item: KingdomItem<*>,
    level: Int,
    to: Int,
    resourcePointsCost: Long,
    player: KingdomPlayer?
) : UpgradableUpgradeEvent(level, to, resourcePointsCost, item.style as Upgrade, player), KingdomItemOperator {
    override fun getHandlers(): HandlerList {
        return handlerList
    }

    override fun getKingdomItem(): KingdomItem<*> {
        return item
    }

    companion object {
        private val handlerList = HandlerList()

        /**
         * Bukkit looks up this static method to register listeners; every instance shares the one
         * HandlerList.
         */
        @JvmStatic
        fun getHandlerList(): HandlerList {
            return handlerList
        }
    }
}

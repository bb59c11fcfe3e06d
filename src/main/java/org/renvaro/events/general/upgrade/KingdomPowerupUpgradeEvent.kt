/*
 * Level-change event for a kingdom powerup, with the same level and cost arguments as the other
 * kingdom upgrade events.
 */
package org.renvaro.events.general.upgrade

import org.bukkit.event.HandlerList
import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.group.upgradable.Powerup
import org.renvaro.constants.player.KingdomPlayer

class KingdomPowerupUpgradeEvent(
        kingdom: Kingdom,
        powerup: Powerup,
        player: KingdomPlayer?,
        level: Int,
        newLevel: Int,
        resourcePointsCost: Long
) : KingdomUpgradeUpgradeEvent(kingdom, powerup, player, level, newLevel, resourcePointsCost) {
    /**
     * Narrows the return type to Powerup; the constructor parameter type backs the cast for the
     * upgrade passed in.
     */
    override fun getUpgrade(): Powerup {
        return super.getUpgrade() as Powerup
    }

    override fun getHandlers(): HandlerList {
        return handlerList
    }

    companion object {
        @JvmStatic
        val handlerList = HandlerList()
    }
}

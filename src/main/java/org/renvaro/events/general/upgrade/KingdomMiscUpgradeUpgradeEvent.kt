/*
 * Level-change event for a kingdom's misc upgrade, passing old level, new level and resource point
 * cost to the kingdom upgrade base.
 */
package org.renvaro.events.general.upgrade

import org.bukkit.event.HandlerList
import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.group.upgradable.MiscUpgrade
import org.renvaro.constants.player.KingdomPlayer

class KingdomMiscUpgradeUpgradeEvent(
    kingdom: Kingdom,
    upgrade: MiscUpgrade,
    player: KingdomPlayer?,
    level: Int,
    newLevel: Int,
    resourcePointsCost: Long
) : KingdomUpgradeUpgradeEvent(kingdom, upgrade, player, level, newLevel, resourcePointsCost) {
    override fun getUpgrade(): MiscUpgrade {
        return super.getUpgrade() as MiscUpgrade
    }

    /**
     * Own handler list, so listeners registered for this event are kept apart from those of the
     * toggle and powerup events.
     */
    override fun getHandlers(): HandlerList {
        return handlerList
    }

    companion object {
        @JvmStatic
        val handlerList = HandlerList()
    }
}

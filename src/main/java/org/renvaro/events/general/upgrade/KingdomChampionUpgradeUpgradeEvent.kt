/*
 * Level-change event for a kingdom's champion upgrade, passing current level, new level and
 * resource point cost up to the parent.
 */
package org.renvaro.events.general.upgrade

import org.bukkit.event.HandlerList
import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.group.upgradable.champion.ChampionUpgrade
import org.renvaro.constants.player.KingdomPlayer

class KingdomChampionUpgradeUpgradeEvent(
        kingdom: Kingdom,
        upgrade: ChampionUpgrade,
        player: KingdomPlayer?,
        level: Int, newLevel: Int, resourcePointsCost: Long) :
    KingdomUpgradeUpgradeEvent(kingdom, upgrade, player, level, newLevel, resourcePointsCost) {
    /**
     * The constructor takes only a ChampionUpgrade, so this cast holds as long as the parent
     * returns the upgrade it was given.
     */
    override fun getUpgrade(): ChampionUpgrade {
        return super.getUpgrade() as ChampionUpgrade
    }

    override fun getHandlers(): HandlerList {
        return handlerList
    }

    companion object {
        @JvmStatic
        val handlerList = HandlerList()
    }
}

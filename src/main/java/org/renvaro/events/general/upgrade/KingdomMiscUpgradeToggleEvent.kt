/*
 * Toggle event for a kingdom's misc upgrade; it passes the kingdom on as the group and keeps its
 * own handler list.
 */
package org.renvaro.events.general.upgrade

import org.bukkit.event.HandlerList
import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.group.upgradable.MiscUpgrade
import org.renvaro.constants.player.KingdomPlayer

class KingdomMiscUpgradeToggleEvent(
    kingdom: Kingdom,
    upgrade: MiscUpgrade,
    player: KingdomPlayer?,
    enabled: Boolean
) : GroupUpgradeToggleEvent(kingdom, upgrade, player, enabled) {
    /**
     * Cannot fail here: the constructor only accepts a MiscUpgrade and the parent returns that
     * same object.
     */
    override fun getUpgrade(): MiscUpgrade {
        return super.getUpgrade() as MiscUpgrade
    }

    override fun getHandlers(): HandlerList {
        return handlerList
    }

    companion object {
        @JvmStatic
        val handlerList = HandlerList()
    }
}

/*
 * Abstract base for kingdom upgrade level-change events, adding typed kingdom access on top of the
 * group-level upgrade event.
 */
package org.renvaro.events.general.upgrade

import org.renvaro.abstraction.KingdomOperator
import org.renvaro.constants.group.Group
import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.group.upgradable.Upgrade
import org.renvaro.constants.player.KingdomPlayer

abstract class KingdomUpgradeUpgradeEvent(
        group: Group, upgrade: Upgrade,
        player: KingdomPlayer?,
        level: Int, newLevel: Int, resourcePointsCost: Long
) :
    GroupUpgradableUpgradeEvent(group, upgrade, player, level, newLevel, resourcePointsCost), KingdomOperator {
    override fun getGroup(): Group? {
        // The qualified super call picks the GroupUpgradableUpgradeEvent implementation of
        // getGroup.
        return super<GroupUpgradableUpgradeEvent>.getGroup()
    }

    override fun getKingdom():Kingdom {
        // Throws ClassCastException if the event was built with a group that is not a Kingdom,
        // since the constructor accepts any Group.
        return (super<GroupUpgradableUpgradeEvent>.getGroup() as Kingdom)
    }
}

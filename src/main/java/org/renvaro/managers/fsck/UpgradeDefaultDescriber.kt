/*
 * Describes a standard kingdom upgrade's level against its default, with the kingdom as context
 * and its id, the upgrade's dataName, the level and the default level.
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.group.upgradable.StandardKingdomUpgrade
import org.renvaro.locale.provider.MessageBuilder

private class UpgradeDefaultDescriber(val kingdom: Kingdom, val upgrade: StandardKingdomUpgrade, val level: Int, val defaultLevel: Int) : (MessageBuilder) -> Unit {
    override fun invoke(builder: MessageBuilder) {
        builder.withContext(kingdom)
            .raw("kingdom_id", kingdom.id)
            .raw("upgrade", upgrade.dataName)
            .raw("level", level)
            .raw("default_level", defaultLevel)
    }
}

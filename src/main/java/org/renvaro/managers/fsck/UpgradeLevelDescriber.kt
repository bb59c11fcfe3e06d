/*
 * Describes a standard kingdom upgrade at a level, with the kingdom as context and its id, the
 * upgrade's dataName and the level as raw values.
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.group.upgradable.StandardKingdomUpgrade
import org.renvaro.locale.provider.MessageBuilder

private class UpgradeLevelDescriber(val kingdom: Kingdom, val upgrade: StandardKingdomUpgrade, val level: Int) : (MessageBuilder) -> Unit {
    override fun invoke(builder: MessageBuilder) {
        builder.withContext(kingdom)
            .raw("kingdom_id", kingdom.id)
            .raw("upgrade", upgrade.dataName)
            .raw("level", level)
    }
}

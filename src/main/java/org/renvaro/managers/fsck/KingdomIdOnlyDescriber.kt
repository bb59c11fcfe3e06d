/*
 * Sets a kingdom as the MessageBuilder's context and adds only its id as kingdom_id.
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.group.Kingdom
import org.renvaro.locale.provider.MessageBuilder

private class KingdomIdOnlyDescriber(val kingdom: Kingdom) : (MessageBuilder) -> Unit {
    override fun invoke(builder: MessageBuilder) {
        builder.withContext(kingdom)
            .raw("kingdom_id", kingdom.id)
    }
}

/*
 * Describes a kingdom together with another kingdom's UUID, setting the first as context and both
 * ids as kingdom_id and other_kingdom_id.
 */
package org.renvaro.managers.fsck

import java.util.UUID

import org.renvaro.constants.group.Kingdom
import org.renvaro.locale.provider.MessageBuilder

private class OtherKingdomDescriber(val kingdom: Kingdom, val uuid: UUID) : (MessageBuilder) -> Unit {
    override fun invoke(builder: MessageBuilder) {
        builder.withContext(kingdom)
            .raw("kingdom_id", kingdom.id)
            .raw("other_kingdom_id", uuid)
    }
}

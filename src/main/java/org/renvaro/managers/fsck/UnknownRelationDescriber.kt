/*
 * Describes a kingdom's relation to another kingdom known only by id: the kingdom is set as
 * context and both ids are added as placeholders.
 */
package org.renvaro.managers.fsck

import java.util.UUID

import org.renvaro.constants.group.Kingdom
import org.renvaro.locale.provider.MessageBuilder

class UnknownRelationDescriber(private val kingdom: Kingdom, private val otherKingdomId: UUID): (MessageBuilder) -> Unit {

    private fun addEdits(builder: MessageBuilder) {
        builder.withContext(kingdom)
            .raw("kingdom_id", kingdom.id)
            .raw("other_kingdom_id", otherKingdomId)
    }

    override fun invoke(builder: MessageBuilder): Unit = addEdits(builder)
}

package org.renvaro.managers.fsck

import java.util.UUID

import org.renvaro.constants.group.Kingdom
import org.renvaro.locale.provider.MessageBuilder

/**
 * Only a mail id is held, so unlike KingdomMailDescriber no mail placeholders are added.
 */
class KingdomMailIdDescriber(private val kingdom: Kingdom, private val mailId: UUID) : (MessageBuilder) -> Unit {

    private fun addEdits(builder: MessageBuilder) {
        builder.withContext(kingdom)
        builder.raw("kingdom_id", kingdom.id)
        builder.raw("mail_id", mailId)
    }

    override fun invoke(builder: MessageBuilder): Unit = addEdits(builder)
}

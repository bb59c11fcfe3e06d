/*
 * Describes a kingdom and a nation UUID to a MessageBuilder, with the kingdom as context plus
 * kingdom_id and nation_id raw values.
 */
package org.renvaro.managers.fsck

import java.util.UUID

import org.renvaro.constants.group.Kingdom
import org.renvaro.locale.provider.MessageBuilder

private class NationIdDescriber(private val kingdom: Kingdom, val nationId: UUID) : (MessageBuilder) -> Unit {
    override fun invoke(builder: MessageBuilder) {
        builder.withContext(kingdom)
            .raw("kingdom_id", kingdom.id)
            .raw("nation_id", nationId)
    }
}

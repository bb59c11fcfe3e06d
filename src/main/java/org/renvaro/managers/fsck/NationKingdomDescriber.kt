/*
 * Describes a kingdom id tied to a nation, where the kingdom itself may be absent: the nation
 * becomes the context and both ids are added.
 */
package org.renvaro.managers.fsck

import java.util.UUID

import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.group.Nation
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.provider.MessageBuilder

class NationKingdomDescriber(private val nation: Nation, private val kingdomId: UUID, private val kingdom: Kingdom?) : (MessageBuilder) -> Unit {

    private fun addEdits(builder: MessageBuilder) {
        builder.withContext(nation)
        builder.raw("nation_id", nation.id)
        builder.raw("kingdom_id", kingdomId)
        // When kingdom is null, kingdom_name falls back to KingdomsLang.UNKNOWN, so this
        // placeholder is always filled.
        builder.raw("kingdom_name", kingdom?.name ?: KingdomsLang.UNKNOWN)
    }

    override fun invoke(builder: MessageBuilder): Unit = addEdits(builder)
}

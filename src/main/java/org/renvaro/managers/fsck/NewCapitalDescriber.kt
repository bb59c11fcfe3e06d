/*
 * Describes a nation's capital change: the new capital kingdom becomes the builder's context, and
 * the nation id, the replaced capital's id and the new capital's id are added.
 */
package org.renvaro.managers.fsck

import java.util.UUID

import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.group.Nation
import org.renvaro.locale.provider.MessageBuilder

class NewCapitalDescriber(private val kingdom: Kingdom, private val nation: Nation, private val oldCapitalId: UUID) : (MessageBuilder) -> Unit {

    private fun addEdits(builder: MessageBuilder) {
        builder.withContext(kingdom)
            .raw("nation_id", nation.id)
            .raw("old_capital_id", oldCapitalId)
            .raw("new_capital_id", kingdom.id)
    }

    override fun invoke(builder: MessageBuilder): Unit = addEdits(builder)
}

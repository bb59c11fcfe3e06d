/*
 * Sets a nation as the MessageBuilder's context and adds its id as the nation_id placeholder.
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.group.Nation
import org.renvaro.locale.provider.MessageBuilder

class NationDescriber(private val nation: Nation) : (MessageBuilder) -> Unit {

    private fun addEdits(builder: MessageBuilder) {
        builder.withContext(nation)
        builder.raw("nation_id", nation.id)
    }

    override fun invoke(builder: MessageBuilder): Unit = addEdits(builder)
}

/*
 * Describes a land with the kingdom id it stores: that id is added without setting any kingdom as
 * context, followed by the chunk edits.
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.land.Land
import org.renvaro.locale.provider.MessageBuilder
import org.renvaro.utils.LocationUtils

class LandKingdomIdDescriber(private val land: Land) : (MessageBuilder) -> Unit {

    private fun addEdits(builder: MessageBuilder) {
        builder.raw("kingdom_id", land.kingdomId)
        LocationUtils.getChunkEdits(builder, land.location, "")
    }

    override fun invoke(builder: MessageBuilder): Unit = addEdits(builder)
}

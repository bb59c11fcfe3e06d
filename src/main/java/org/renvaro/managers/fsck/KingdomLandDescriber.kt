/*
 * Describes a chunk in relation to a kingdom: sets the kingdom as the builder's context, adds its
 * id, then adds the chunk's location edits through LocationUtils.
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.land.location.SimpleChunkLocation
import org.renvaro.locale.provider.MessageBuilder
import org.renvaro.utils.LocationUtils

class KingdomLandDescriber(private val kingdom: Kingdom, private val location: SimpleChunkLocation) : (MessageBuilder) -> Unit {

    private fun addEdits(builder: MessageBuilder) {
        builder.withContext(kingdom).raw("kingdom_id", kingdom.id)
        LocationUtils.getChunkEdits(builder, location, "")
    }

    override fun invoke(builder: MessageBuilder): Unit = addEdits(builder)
}

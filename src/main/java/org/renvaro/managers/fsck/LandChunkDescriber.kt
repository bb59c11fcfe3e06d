/*
 * Describes a land only by its chunk: the land's location is passed to
 * LocationUtils.getChunkEdits, and no kingdom id or context is added.
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.land.Land
import org.renvaro.locale.provider.MessageBuilder
import org.renvaro.utils.LocationUtils

class LandChunkDescriber(private val land: Land) : (MessageBuilder) -> Unit {

    private fun addEdits(builder: MessageBuilder) {
        LocationUtils.getChunkEdits(builder, land.location, "")
    }

    override fun invoke(builder: MessageBuilder): Unit = addEdits(builder)
}

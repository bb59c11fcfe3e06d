/*
 * Describes a structure by its location edits and the type of the block the structure holds; no
 * context is set on the builder.
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.land.structures.Structure
import org.renvaro.locale.provider.MessageBuilder
import org.renvaro.utils.LocationUtils

class StructureBlockDescriber(private val structure: Structure) : (MessageBuilder) -> Unit {

    private fun addEdits(builder: MessageBuilder) {
        LocationUtils.getLocationEdits(builder, structure.location, "")
        builder.raw("block", structure.block.type)
    }

    override fun invoke(builder: MessageBuilder): Unit = addEdits(builder)
}

/*
 * Describes a protection sign by the sign's location edits and by the current types of two blocks,
 * passed as block and signBlock, added as the block and sign placeholders.
 */
package org.renvaro.managers.fsck

import org.bukkit.block.Block
import org.renvaro.constants.land.ProtectionSign
import org.renvaro.locale.provider.MessageBuilder
import org.renvaro.utils.LocationUtils

class ProtectionSignDescriber(private val sign: ProtectionSign, private val block: Block, private val signBlock: Block) : (MessageBuilder) -> Unit {
    private fun addEdits(builder: MessageBuilder) {
        LocationUtils.getLocationEdits(builder, sign.location, "")
        builder.raw("block", block.type)
        builder.raw("sign", signBlock.type)
    }

    override fun invoke(builder: MessageBuilder) = addEdits(builder)
}

/*
 * Describes a block whose type differs from the one expected, by adding to a MessageBuilder the
 * expected material, the block's current type, and the location edits of the kingdom item.
 */
package org.renvaro.managers.fsck

import org.bukkit.block.Block
import org.renvaro.constants.land.abstraction.KingdomItem
import org.renvaro.libs.xseries.XMaterial
import org.renvaro.locale.provider.MessageBuilder
import org.renvaro.utils.LocationUtils

class BlockMismatchDescriber(
  private val expectedMaterial: XMaterial,
  private val actualBlock: Block,
  private val item: KingdomItem<*>) : (MessageBuilder) -> Unit {
    private fun addEdits(builder: MessageBuilder) {
        builder.raw("expected_block", expectedMaterial)
        builder.raw("actual_block", actualBlock.type)
        LocationUtils.getLocationEdits(builder, item.location, "")
    }

    /**
     * An instance is called as a function; all the work is in addEdits.
     */
    override fun invoke(builder: MessageBuilder): Unit = addEdits(builder)

}

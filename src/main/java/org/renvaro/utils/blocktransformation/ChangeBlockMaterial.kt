/*
 * Switches the block at a location between two materials: a forward apply sets it to `to`, and a
 * reverse apply sets it to `from`.
 */
package org.renvaro.utils.blocktransformation

import org.bukkit.Location
import org.renvaro.libs.xseries.XBlock
import org.renvaro.libs.xseries.XMaterial

class ChangeBlockMaterial(location: Location, var from: XMaterial, var to: XMaterial) : BlockTransformation(location) {
    override fun apply(reverse: Boolean) {
        val block = location.block
        val type = XMaterial.matchXMaterial(block.type)
        // Remember the material currently in place so the opposite transformation restores it.
        if (reverse) {
            // For example, reversing over STONE while `to` is DIRT sets `to` to STONE, so the next
            // forward apply puts STONE back.
            if (type != to) to = type
        } else {
            if (type != from) from = type
        }
        XBlock.setType(block, if (reverse) from else to)
    }
}

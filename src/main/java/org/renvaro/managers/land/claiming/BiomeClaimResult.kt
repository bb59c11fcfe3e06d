package org.renvaro.managers.land.claiming

import org.renvaro.libs.xseries.XBiome
import org.renvaro.utils.string.StringUtils

/**
 * Carries the biome's claim cost factor and whether claiming it is disallowed; biome may be null.
 */
class BiomeClaimResult(
    val biome: XBiome?,
    val costFactor: Long,
    /**
     * Defines whether this biome type is disallowed from being claimed
     */
    @get:JvmName("isDisallowed")
    val disallowed: Boolean
) {
    override fun toString(): String {
        return StringUtils.generatedToString(this)
    }
}

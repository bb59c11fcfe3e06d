/*
 * Location with a blank world and zero coordinates whose toSimpleChunkLocation returns the given
 * UnsafeSimpleChunkLocation.
 */
package org.renvaro.utils

import org.renvaro.constants.land.location.SimpleChunkLocation
import org.renvaro.constants.land.location.SimpleLocation

class UnsafeSimpleLocation(private val chunkLocation: UnsafeSimpleChunkLocation) : SimpleLocation(
    " ",
    0,
    0,
    0
) {
    override fun toSimpleChunkLocation(): SimpleChunkLocation = chunkLocation
}

/*
 * Chunk location with a blank world and zero coordinates whose getLand returns the given land.
 */
package org.renvaro.utils

import org.renvaro.constants.land.Land
import org.renvaro.constants.land.location.SimpleChunkLocation

class UnsafeSimpleChunkLocation(private val land: Land) : SimpleChunkLocation(" ", 0, 0) {
    override fun getLand(): Land = land
}

package org.renvaro.managers.chunkrestoration

import org.renvaro.constants.land.location.SimpleLocation

/**
 * Walks the x and z positions from 0 to 15 of the chunk for each y ([y]),
 * from the given value up to [limit] (exclusive).
 */
internal class ChunkPositionIterator(
    private var y: Int,
    private val limit: Int,
) : Iterator<SimpleLocation.WorldlessWrapper> {
    private var z: Int = -1
    private var x: Int = 0

    /**
     * Ends after returning (15, limit - 1, 15).
     */
    override fun hasNext(): Boolean = !(y == limit - 1 && x == 15 && z == 15)

    fun nextLocation(): SimpleLocation.WorldlessWrapper {
        // The step happens before building the result; z starts at -1, so the first call returns (0, y, 0).
        if (this.z != 15) {
            this.z++
        } else if (this.x != 15) {
            this.x++
            this.z = 0
        } else {
            this.x = 0
            this.y++
            this.z = 0
        }
        return SimpleLocation.WorldlessWrapper(this.x, this.y, this.z)
    }

    override fun next(): SimpleLocation.WorldlessWrapper {
        return nextLocation()
    }
}

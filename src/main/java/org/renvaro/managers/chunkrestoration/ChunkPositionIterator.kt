package org.renvaro.managers.chunkrestoration

import org.renvaro.constants.land.location.SimpleLocation

/**
 * Walks the x and z positions from 0 to 16 for each value of [chunk],
 * starting at the given value and ending once [limit] has been fully covered.
 */
internal class ChunkPositionIterator(
    private var chunk: Int,
    private val limit: Int,
) : Iterator<SimpleLocation.WorldlessWrapper> {
    private var z: Int = 0
    private var x: Int = 0

    /**
     * Ends after returning (16, limit, 16); x and z both run 0 to 16 inclusive.
     */
    override fun hasNext(): Boolean = !(chunk == limit && x == 16 && z == 16)

    fun nextLocation(): SimpleLocation.WorldlessWrapper {
        // The step happens before building the result, so the first call returns (0, chunk, 1) and
        // the starting (0, chunk, 0) is never returned.
        if (this.z != 16) {
            this.z++
        } else if (this.x != 16) {
            this.x++
            this.z = 0
        } else {
            this.x = 0
            this.chunk++
            this.z = 0
        }
        return SimpleLocation.WorldlessWrapper(this.x, this.chunk, this.z)
    }

    override fun next(): SimpleLocation.WorldlessWrapper {
        return nextLocation()
    }
}

/*
 * Identifies a chunk's snapshots by location and Namespace type, and builds narrower paths that
 * pick one snapshot. Equality and hashing use only the location, so paths for one chunk with
 * different types or subclasses count as equal.
 */
package org.renvaro.managers.chunkrestoration.path

import java.time.Duration
import java.time.Instant
import org.renvaro.constants.land.location.SimpleChunkLocation
import org.renvaro.constants.namespace.Namespace

open class ChunkSnapshotPath(
    val location: SimpleChunkLocation,
    val type: Namespace,
) {
    init {
        // Construction throws IllegalArgumentException unless type.isKingdoms is true.
        require(type.isKingdoms) { "The chunk snapshot type must be a Namespace.kingdoms()" }
    }

    final override fun hashCode(): Int {
        return location.hashCode()
    }

    final override fun equals(other: Any?): Boolean {
        return other is ChunkSnapshotPath && location == other.location
    }

    /**
     * Now minus duration is computed when this is called, so the resulting path keeps that fixed
     * instant.
     */
    fun latestUntil(duration: Duration): ChunkSnapshotRangedTimedPath = ChunkSnapshotRangedTimedPath(location, type, null, Instant.now().minus(duration))
    fun latest(): ChunkSnapshotRangedTimedPath = ChunkSnapshotRangedTimedPath(location, type, null, null)
    fun oldest(): ChunkSnapshotRangedTimedPath = ChunkSnapshotRangedTimedPath(location, type, Instant.EPOCH, null)
    fun any(): ChunkSnapshotAnyPath = ChunkSnapshotAnyPath(location, type)

    companion object {
        @JvmField val TYPE_UNCLAIM: Namespace = Namespace.kingdoms("UNCLAIM")
    }
}

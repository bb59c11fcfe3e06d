/*
 * Timed path that selects the snapshot whose recorded time equals the stored instant exactly.
 */
package org.renvaro.managers.chunkrestoration.path

import java.time.Instant
import org.renvaro.constants.land.location.SimpleChunkLocation
import org.renvaro.constants.namespace.Namespace

class ChunkSnapshotExactTimedPath(
    location: SimpleChunkLocation,
    namespace: Namespace,
    val time: Instant,
) : ChunkSnapshotTimedPath(location, namespace) {
    override fun match(collection: Collection<ChunkSnapshotEntry>): ChunkSnapshotEntry? {
        // Returns the first equal entry in iteration order, or null when none matches or the
        // collection is empty.
        return collection.find { it.timeTaken == this.time }
    }
}

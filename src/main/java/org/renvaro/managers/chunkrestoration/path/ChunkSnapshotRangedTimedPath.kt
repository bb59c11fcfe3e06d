package org.renvaro.managers.chunkrestoration.path

import java.time.Instant
import org.renvaro.constants.land.location.SimpleChunkLocation
import org.renvaro.constants.namespace.Namespace

/**
 * Picks a snapshot taken between [from] and [to] (both inclusive, null = open): the newest one
 * when [from] is null, otherwise the oldest one. So (null, null) is the latest snapshot,
 * (EPOCH, null) the oldest and (null, t) the latest taken at or before t.
 */
class ChunkSnapshotRangedTimedPath(
    location: SimpleChunkLocation,
    namespace: Namespace,
    val from: Instant?,
    val to: Instant?,
) : ChunkSnapshotTimedPath(location, namespace) {
    override fun match(collection: Collection<ChunkSnapshotEntry>): ChunkSnapshotEntry? {
        val inRange = collection.filter { (from == null || !it.timeTaken.isBefore(from)) && (to == null || !it.timeTaken.isAfter(to)) }
        return if (from == null) inRange.maxByOrNull { it.timeTaken } else inRange.minByOrNull { it.timeTaken }
    }
}

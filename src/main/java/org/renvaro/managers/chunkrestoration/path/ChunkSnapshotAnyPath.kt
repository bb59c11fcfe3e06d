/*
 * Path to a chunk's snapshots that picks whichever entry comes first in the collection's iteration
 * order.
 */
package org.renvaro.managers.chunkrestoration.path

import org.renvaro.constants.land.location.SimpleChunkLocation
import org.renvaro.constants.namespace.Namespace

class ChunkSnapshotAnyPath(
    location: SimpleChunkLocation,
    namespace: Namespace,
) : ChunkSnapshotPath(location, namespace) {
    /**
     * Throws NoSuchElementException on an empty collection.
     */
    fun match(collection: Collection<ChunkSnapshotEntry>): ChunkSnapshotEntry = collection.first()
}

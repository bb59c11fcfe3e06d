/*
 * Base for paths that pick one snapshot entry out of a collection through match.
 */
package org.renvaro.managers.chunkrestoration.path

import org.renvaro.constants.land.location.SimpleChunkLocation
import org.renvaro.constants.namespace.Namespace

abstract class ChunkSnapshotFunctionalPath(
    location: SimpleChunkLocation,
    namespace: Namespace,
) : ChunkSnapshotPath(location, namespace) {
    /**
     * Implementations return null when no entry fits.
     */
    abstract fun match(collection: Collection<ChunkSnapshotEntry>): ChunkSnapshotEntry?
}

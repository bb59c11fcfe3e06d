/*
 * Shared base for time-based functional paths, such as the exact-time path, adding no members.
 */
package org.renvaro.managers.chunkrestoration.path

import org.renvaro.constants.land.location.SimpleChunkLocation
import org.renvaro.constants.namespace.Namespace

abstract class ChunkSnapshotTimedPath(
    location: SimpleChunkLocation,
    namespace: Namespace,
) : ChunkSnapshotFunctionalPath(location, namespace)

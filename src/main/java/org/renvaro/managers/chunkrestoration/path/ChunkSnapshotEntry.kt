package org.renvaro.managers.chunkrestoration.path

import java.time.Instant
import java.util.zip.ZipEntry

/**
 * One snapshot stored in a chunk's snapshot file: when it was taken and its zip entry.
 */
class ChunkSnapshotEntry(val timeTaken: Instant, val zipEntry: ZipEntry)

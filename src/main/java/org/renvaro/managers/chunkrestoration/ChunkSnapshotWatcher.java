package org.renvaro.managers.chunkrestoration;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.events.lands.ClaimLandEvent;
import org.renvaro.events.lands.UnclaimLandEvent;
import org.renvaro.managers.chunkrestoration.path.ChunkSnapshotPath;

/**
 * Takes a snapshot of each chunk when it is claimed and rebuilds the chunk from its latest
 * snapshot when it is unclaimed, unless it changed hands by an invasion or an overclaim.
 */
public final class ChunkSnapshotWatcher implements Listener {
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onClaim(ClaimLandEvent event) {
        for (SimpleChunkLocation chunk : event.getLandLocations()) {
            ChunkSnapshotManager.queueSnapshotGeneration(new ChunkSnapshotPath(chunk, ChunkSnapshotPath.TYPE_UNCLAIM));
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onUnclaim(UnclaimLandEvent event) {
        UnclaimLandEvent.Reason reason = event.getReason();
        if (reason == UnclaimLandEvent.Reason.INVASION || reason == UnclaimLandEvent.Reason.OVERCLAIM) return;
        for (SimpleChunkLocation chunk : event.getLandLocations()) {
            ChunkSnapshotPath path = new ChunkSnapshotPath(chunk, ChunkSnapshotPath.TYPE_UNCLAIM);
            if (ChunkSnapshotManager.hasSnapshot(path)) ChunkSnapshotManager.queueRestoration(path.latest());
        }
    }
}

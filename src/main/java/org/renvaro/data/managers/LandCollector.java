/*
 * Gathers lands that arrive one at a time and completes a shared future once every expected chunk
 * location has delivered. A caller builds it with the set of chunk locations still awaited, an
 * empty list and an open future, then passes it as the callback for each loaded land.
 */
package org.renvaro.data.managers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;

final class LandCollector implements Consumer<Land> {
    /**
     * Shrinks as lands arrive; reaching empty is the signal to complete the future.
     */
    private final Set<SimpleChunkLocation> pendingChunks;
    private final List<Land> lands;
    private final CompletableFuture<Collection<Land>> future;

    private LandCollector(Set<SimpleChunkLocation> pendingChunks, List<Land> lands, CompletableFuture<Collection<Land>> future) {
        this.pendingChunks = pendingChunks;
        this.lands = lands;
        this.future = future;
    }

    /**
     * Accepts only an ArrayList and hands it to the private constructor as a plain List.
     */
    LandCollector(Set<SimpleChunkLocation> pendingChunks, ArrayList<Land> lands, CompletableFuture<Collection<Land>> future) {
        this(pendingChunks, (List<Land>) lands, future);
    }

    /**
     * Every delivered land is appended, even one whose location was not pending. A repeated
     * location removes nothing from the set.
     */
    @Override
    public final void accept(Land land) {
        lands.add(land);
        // With pending chunks A and B, land A leaves {B} and nothing happens; land B then empties
        // the set and completes the future with both lands.
        pendingChunks.remove(land.getLocation());

        // Completes once every pending chunk has delivered its land
        if (pendingChunks.isEmpty()) {
            future.complete(lands);
        }
    }
}

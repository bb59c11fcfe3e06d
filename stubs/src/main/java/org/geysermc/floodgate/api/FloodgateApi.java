// Stands in for the Bedrock bridge's org.geysermc.floodgate.api.FloodgateApi.
package org.geysermc.floodgate.api;

import java.util.UUID;

import org.geysermc.floodgate.api.player.FloodgatePlayer;

/** The Bedrock bridge: its players and the forms sent to them. */
public interface FloodgateApi {
    static FloodgateApi getInstance() {
        return StandInFloodgateApi.INSTANCE;
    }

    /** Whether the online player with that id joined through the Bedrock bridge. */
    boolean isFloodgatePlayer(UUID uuid);

    /** The online Bedrock player with that id, or null. */
    FloodgatePlayer getPlayer(UUID uuid);
}

// Stands in for the Bedrock bridge's org.geysermc.floodgate.api.FloodgateApi.
package org.geysermc.floodgate.api;

import java.util.UUID;

import org.geysermc.floodgate.api.player.FloodgatePlayer;

/** The Bedrock bridge: its players and the forms sent to them. */
public interface FloodgateApi {
    static FloodgateApi getInstance() {
        return StandInFloodgateApi.INSTANCE;
    }

    /** The online player with that id as a Bedrock player, or null. */
    FloodgatePlayer getPlayer(UUID uuid);
}

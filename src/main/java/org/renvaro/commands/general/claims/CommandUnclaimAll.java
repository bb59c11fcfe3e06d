package org.renvaro.commands.general.claims;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.lands.UnclaimLandEvent;

/**
 * Unclaiming every land of a kingdom.
 */
public final class CommandUnclaimAll {
    private CommandUnclaimAll() {
    }

    /**
     * Unclaims all lands of the kingdom on behalf of the player (null for the server).
     *
     * @return the number of lands unclaimed; 0 when it had none or a listener cancelled it.
     */
    public static int unclaimAll(@Nullable KingdomPlayer by, UnclaimLandEvent.Reason reason, Kingdom kingdom) {
        int lands = kingdom.getLandLocations().size();
        if (lands == 0) return 0;
        UnclaimLandEvent event = kingdom.unclaimIf(by, reason, null);
        return event.isCancelled() ? 0 : lands;
    }
}

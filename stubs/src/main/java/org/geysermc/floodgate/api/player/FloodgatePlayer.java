// Stands in for the Bedrock bridge's org.geysermc.floodgate.api.player.FloodgatePlayer.
package org.geysermc.floodgate.api.player;

import java.util.UUID;

import org.geysermc.cumulus.form.util.FormBuilder;

/** A player connected through the Bedrock bridge. */
public interface FloodgatePlayer {
    UUID getCorrectUniqueId();

    String getUsername();

    /** Builds the form and shows it to the player. */
    boolean sendForm(FormBuilder<?, ?, ?> formBuilder);
}

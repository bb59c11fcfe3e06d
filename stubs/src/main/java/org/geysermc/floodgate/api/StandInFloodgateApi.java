// Stands in for the Bedrock bridge's API implementation: online players whose names start with "." (the bridge's default name prefix) are Bedrock players.
package org.geysermc.floodgate.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.geysermc.cumulus.form.impl.StandInForm;
import org.geysermc.cumulus.form.util.FormBuilder;
import org.geysermc.floodgate.api.player.FloodgatePlayer;

/**
 * Sending a form prints it to the player ({@code [<name>] (form) <title>} and its numbered entries)
 * and keeps it as the player's open form until {@link #answer(Player, String)} answers it.
 */
public final class StandInFloodgateApi implements FloodgateApi {
    static final StandInFloodgateApi INSTANCE = new StandInFloodgateApi();
    private final Map<UUID, StandInForm> openForms = new ConcurrentHashMap<>();

    private StandInFloodgateApi() {
    }

    public static StandInFloodgateApi get() {
        return INSTANCE;
    }

    @Override
    public boolean isFloodgatePlayer(UUID uuid) {
        Player player = Bukkit.getPlayer(uuid);
        return player != null && player.getName().startsWith(".");
    }

    @Override
    public FloodgatePlayer getPlayer(UUID uuid) {
        if (!isFloodgatePlayer(uuid)) return null;
        Player player = Bukkit.getPlayer(uuid);
        return new FloodgatePlayer() {
            @Override
            public UUID getCorrectUniqueId() {
                return uuid;
            }

            @Override
            public String getUsername() {
                return player.getName();
            }

            @Override
            public boolean sendForm(FormBuilder<?, ?, ?> formBuilder) {
                StandInForm form = (StandInForm) formBuilder.build();
                openForms.put(uuid, form);
                for (String line : form.describe()) player.sendMessage(line.startsWith(" ") ? line : "(form) " + line);
                return true;
            }
        };
    }

    /**
     * Answers the form last sent to the player and prints the outcome; the form stays open when
     * the answer does not fit it. False when the player has no open form.
     */
    public boolean answer(Player player, String input) {
        StandInForm form = openForms.get(player.getUniqueId());
        if (form == null) return false;
        String outcome = form.answer(input);
        if (outcome == null) {
            player.sendMessage("(form) answer with a number from the list, or close");
            return true;
        }
        openForms.remove(player.getUniqueId(), form);
        player.sendMessage("(form) " + form.title() + ": " + outcome);
        return true;
    }
}

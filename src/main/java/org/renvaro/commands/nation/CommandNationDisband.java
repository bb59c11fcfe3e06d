/*
 * Handles the nation disband subcommand. It first checks that the sender is a player whose kingdom
 * is the nation's capital and who is that kingdom's king. It then either disbands at once or asks
 * for confirmation first, depending on config. Confirmation is either a GUI with confirm and
 * cancel actions, or a second run of the command within an expiry window tracked in a static
 * cooldown keyed by entity id. The disband callback messages the sender and, if enabled, every
 * online player.
 */
package org.renvaro.commands.nation;

import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.general.GroupDisband.Reason;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.utils.cooldown.Cooldown;

public class CommandNationDisband extends KingdomsCommand {
    /**
     * Static, so it is shared by every sender. Each entry is keyed by a player's entity id, and
     * its expiry comes from DISBAND_CONFIRMATION_EXPIRATION in seconds.
     */
    private static final Cooldown<Integer> confirmations = new Cooldown<>();

    public CommandNationDisband(KingdomsParentCommand parent) {
        super("disband", parent);
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertPlayer()) return;
        if (context.assertHasKingdom()) return;

        Player player;
        KingdomPlayer kingdomPlayer;
        Kingdom kingdom;
        Nation nation;
        // Looks up the player, kingdom and nation in one chained expression. The kingdom is
        // dereferenced without its own null check, so this relies on the assertHasKingdom guard
        // above.
        if ((nation = (kingdom = (kingdomPlayer = KingdomPlayer.getKingdomPlayer(player = context.senderAsPlayer())).getKingdom()).getNation()) == null) {
            KingdomsLang.NO_NATION.sendError(player);
            return;
        }

        // KINGDOM CHECK
        // Only the king of the capital kingdom can disband the nation.
        if (!kingdom.getId().equals(nation.getCapitalId()) || !kingdomPlayer.getId().equals(kingdom.getKingId())) {
            KingdomsLang.COMMAND_NATION_DISBAND_KING_ONLY.sendError(player);
            return;
        }

        // Confirming
        if (KingdomsConfig.DISBAND_CONFIRM.getBoolean()) {
            if (KingdomsConfig.DISBAND_USE_GUI.getBoolean()) {
                InteractiveGUI gui;
                // A null GUI ends the command here with no disband and no message from this
                // method.
                if ((gui = GUIAccessor.prepare(player, "confirm/disband")) == null) return;

                // The confirm action repeats the direct path's success and announcement callback,
                // but without touching the confirmation cooldown, because the GUI path never adds
                // an entry.
                gui.push("confirm", () -> {
                    nation.disband(Reason.SELF, () -> {
                        KingdomsLang.COMMAND_NATION_DISBAND_SUCCESS.sendMessage(player);
                        if (KingdomsConfig.DISBAND_ANNOUNCE.getBoolean())
                            for (Player all : Bukkit.getOnlinePlayers())
                                KingdomsLang.COMMAND_NATION_DISBAND_ANNOUNCE.sendMessage(all, player);
                    });
                    // Closes the inventory right after asking for the disband, without waiting for
                    // its callback.
                    player.closeInventory();
                }).push("cancel", player::closeInventory);

                gui.open();
                // Returning here keeps the direct disband below from running; only the GUI's
                // confirm action disbands on this path.
                return;
            }

            // When add reports false, the player is asked to confirm and nothing is disbanded.
            // Only a true result falls through to the disband below.
            if (!confirmations.add(player.getEntityId(), KingdomsConfig.DISBAND_CONFIRMATION_EXPIRATION.getInt(), TimeUnit.SECONDS)) {
                KingdomsLang.COMMAND_NATION_DISBAND_CONFIRMATION.sendMessage(player);
                return;
            }
        }

        nation.disband(Reason.SELF, () -> {
            KingdomsLang.COMMAND_NATION_DISBAND_SUCCESS.sendMessage(player);
            if (KingdomsConfig.DISBAND_ANNOUNCE.getBoolean())
                for (Player all : Bukkit.getOnlinePlayers())
                    KingdomsLang.COMMAND_NATION_DISBAND_ANNOUNCE.sendMessage(all, player);

            // Ends the sender's confirmation entry so it cannot carry over to a later disband.
            confirmations.stop(player.getEntityId());
        });
    }
}

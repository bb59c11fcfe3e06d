/*
 * Lets a kingdom member with the INVADE permission surrender. If the player is invading, that
 * invasion is ended at once as an attacker surrender. Otherwise a paged GUI lists the kingdom's
 * own invasions and the invasions of its lands that are under attack, and clicking an entry ends
 * it with the result tied to its list. Changing pages reopens the whole GUI through
 * openSurrenderGUI, so each page is rebuilt from the current invasions.
 */
package org.renvaro.commands.general.misc;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.GUIMultiPagination;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.KingdomsGUI;
import org.renvaro.gui.ReusableOptionHandler;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.managers.invasions.Invasion;
import org.renvaro.managers.invasions.Invasion.Result;

public class CommandSurrender extends KingdomsCommand {

    public CommandSurrender() {
        super("surrender", true);
    }

    /**
     * Returns null without opening anything when GUIAccessor.prepare gives no GUI.
     */
    public static InteractiveGUI openSurrenderGUI(Player player, int page) {
        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
        Kingdom kingdom = kp.getKingdom();

        InteractiveGUI gui = GUIAccessor.prepare(player, KingdomsGUI.SURRENDER);
        if (gui == null) return null;

        // The page callback rebuilds the GUI from scratch for the new page.
        GUIMultiPagination pagination = new GUIMultiPagination<>(gui, page, newPage -> openSurrenderGUI(player, newPage));
        // Ends the player's own invasion as an attacker surrender; no invasion or one that has
        // already ended only produces an error.
        gui.option("invasion").onNormalClicks(handler -> {
            Invasion invasion = kp.getInvasion();
            if (invasion != null && !invasion.hasEnded()) {
                invasion.end(Result.ATTACKER_SURRENDERED);
            } else {
                handler.sendError(KingdomsLang.COMMAND_SURRENDER_ALREADY_ENDED);
            }
        }).done();

        // The result passed here is carried as the option's "special" value and used when an entry
        // is clicked.
        pagination.paginate("attacking", kingdom.getInvasions().values(), Result.ATTACKER_SURRENDERED);
        // A land's invasions are keyed by the attacker kingdom's id: every one of them is listed.
        pagination.paginate("defending", kingdom.getLands().stream()
                .filter(Land::isBeingInvaded)
                .flatMap(land -> land.getInvasions().values().stream())
                .filter(Objects::nonNull)
                .collect(Collectors.toList()), Result.DEFENDER_SURRENDERED);

        // For each invasion on the current page, the reusable option gets that invasion's message
        // context and click handler, and done() places it. Both must be set before done(), or the
        // slot would keep the previous invasion's data.
        for (GUIMultiPagination.MappedOption option : (Collection<GUIMultiPagination.MappedOption>) pagination.paginate()) {
            ReusableOptionHandler optionHandler = option.getOption();
            for (Invasion invasion : (Collection<Invasion>) option.getCollection()) {
                optionHandler.setSettings(invasion.getMessageContext());
                optionHandler.onNormalClicks((h) -> invasion.end((Result) option.getSpecial()));

                option.done();
            }
        }

        // Opened only after every option has been placed.
        gui.open();

        return gui;
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertPlayer()) return;
        if (context.assertHasKingdom()) return;
        Player player = context.senderAsPlayer();
        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);

        // This permission is checked before both the direct surrender and the GUI.
        if (!kp.hasPermission(StandardKingdomPermission.INVADE)) {
            context.sendError(KingdomsLang.COMMAND_SURRENDER_DEFENDER_PERMISSION);
            return;
        }

        // An active attacker skips the GUI and surrenders the current invasion immediately.
        if (kp.isInvading()) {
            Invasion invasion = kp.getInvasion();
            invasion.end(Result.ATTACKER_SURRENDERED);
            return;
        }

        openSurrenderGUI(player, 0);
    }
}

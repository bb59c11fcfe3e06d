package org.renvaro.managers.structures;

import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.Rank;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.KingdomsGUI;
import org.renvaro.gui.ReusableOptionHandler;
import org.renvaro.locale.MessageHandler;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.locale.provider.MessageBuilder;

/**
 * The rank editor of a kingdom or nation: its ranks, highest first, each renamed by chat input.
 * Only ranks below the editor's own can be edited, unless the editor is an admin.
 */
public final class RankEditor {
    private static final StaticMessenger ENTER_NAME = new StaticMessenger("{$p}Type the new name of the rank {$s}%rank_name% {$p}in chat.");
    private static final StaticMessenger RENAMED = new StaticMessenger("{$p}The rank {$s}%rank_node% {$p}is now called {$s}%rank_name%{$p}.");
    private static final StaticMessenger NOT_LOWER = new StaticMessenger("{$e}You can only edit the ranks below yours.");

    private RankEditor() {
    }

    /**
     * Opens the rank list.
     *
     * @param extraOptions adds the caller's options (such as "back") before the GUI opens
     */
    public static void openRanks(KingdomsGUI guiType, Player viewer, KingdomPlayer kingdomPlayer, Group group, Consumer<InteractiveGUI> extraOptions) {
        InteractiveGUI gui = GUIAccessor.prepare(viewer, guiType, new MessageBuilder().withContext(viewer).other(group));
        if (gui == null) return;

        Rank own = group instanceof Nation ? kingdomPlayer.getNationRank() : kingdomPlayer.getRank();
        Rank[] editing = new Rank[1];
        ReusableOptionHandler ranks = gui.getReusableOption("ranks");
        for (Rank rank : group.getRanks().getRanks()) {
            ranks.setSettings(gui.getSettings().clone().inheritPlaceholders(getRankEdits(rank)));
            ranks.onNormalClicks(handler -> {
                if (!kingdomPlayer.isAdmin() && (own == null || !own.isHigherThan(rank))) {
                    NOT_LOWER.sendError(viewer, getRankEdits(rank));
                    return;
                }
                editing[0] = rank;
                ENTER_NAME.sendMessage(viewer, getRankEdits(rank));
                handler.startConversation();
            }).setConversation((handler, input) -> {
                Rank edited = editing[0];
                if (edited == null) return;
                handler.endConversation();
                edited.setName(MessageHandler.colorize(input));
                RENAMED.sendMessage(viewer, getRankEdits(edited));
                openRanks(guiType, viewer, kingdomPlayer, group, extraOptions);
            });
            ranks.done();
        }

        extraOptions.accept(gui);
        gui.open();
    }

    /**
     * The placeholders of a rank (rank_name, rank_node, rank_color, rank_symbol, rank_priority,
     * rank_max_claims, rank_material); none for null.
     */
    public static MessageBuilder getRankEdits(Rank rank) {
        MessageBuilder edits = new MessageBuilder();
        if (rank == null) return edits;
        return edits.raws(
                "rank_name", rank.getName(),
                "rank_node", rank.getNode(),
                "rank_color", rank.getColor(),
                "rank_symbol", rank.getSymbol(),
                "rank_priority", rank.getPriority(),
                "rank_max_claims", rank.getMaxClaims(),
                "rank_material", rank.getMaterial()
        );
    }
}

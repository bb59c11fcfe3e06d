/*
 * openRanks prepares the rank menu for the viewer, fills one "ranks" entry per rank with its click
 * handlers, adds the caller's options and opens it. Every successful edit reopens the menu through
 * the same call, so the list shows the new order, name or symbol. Renames and symbol changes share
 * two one-slot arrays that remember which rank the next chat line applies to and which kind of
 * edit it is; each click that starts a conversation overwrites them. Moves and symbol changes
 * first fire a cancellable event, whose value is the one applied.
 */
package org.renvaro.managers.structures;

import java.util.function.Consumer;
import java.util.function.ObjIntConsumer;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.Rank;
import org.renvaro.events.general.ranks.RankPriorityChangeEvent;
import org.renvaro.events.general.ranks.RankSymbolChangeEvent;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.KingdomsGUI;
import org.renvaro.gui.ReusableOptionHandler;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.MessageHandler;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.locale.provider.MessageBuilder;

/**
 * The rank editor of a kingdom or nation: its ranks, highest first, each renamed (click) or given a
 * new symbol (right-click) by chat input, or moved up (shift-left) or down (shift-right) among the
 * ranks below the editor's own. Only ranks below the editor's own can be edited, unless the editor
 * is an admin, who can move any rank but the highest.
 */
public final class RankEditor {
    /**
     * %rank_name% and the other rank placeholders come from getRankEdits.
     */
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
        // When the GUI cannot be prepared, nothing is built or opened.
        InteractiveGUI gui = GUIAccessor.prepare(viewer, guiType, new MessageBuilder().withContext(viewer).other(group));
        if (gui == null) return;

        // The editor's own rank comes from the group type: the nation rank for a nation, the
        // kingdom rank otherwise. It may be null.
        Rank own = group instanceof Nation ? kingdomPlayer.getNationRank() : kingdomPlayer.getRank();
        // One-element arrays let the click lambdas write, and the conversation lambda read, the
        // chosen rank and edit kind. They are shared by every rank entry of this menu.
        Rank[] editing = new Rank[1];
        boolean[] symbol = new boolean[1];
        // Returns true, after sending NOT_LOWER, when the viewer may not edit the rank. Only
        // admins and viewers whose own rank is higher pass; a null own rank refuses every rank for
        // a non-admin.
        Predicate<Rank> denied = rank -> {
            if (kingdomPlayer.isAdmin() || own != null && own.isHigherThan(rank)) return false;
            NOT_LOWER.sendError(viewer, getRankEdits(rank));
            return true;
        };
        // The lowest priority number a move may touch. Example: own priority 2 gives top 3, so
        // ranks at 3 and below can swap among themselves but never reach 2. Admins get 1, which
        // keeps priority 0 fixed.
        int top = kingdomPlayer.isAdmin() || own == null ? 1 : own.getPriority() + 1;
        ObjIntConsumer<Rank> move = (rank, jump) -> {
            if (denied.test(rank)) return;
            int priority = rank.getPriority() + jump;
            // Refuses when the old or new priority is below top, or the new one passes the last
            // index. With top 3 and 5 ranks: a rank at 3 moving -1 gives min 2 < 3 and is refused;
            // a rank at 4 moving +1 gives 5 >= 5 and is refused.
            if (Math.min(rank.getPriority(), priority) < top || priority >= group.getRanks().getSize()) {
                KingdomsLang.NEXUS_RANK_EDITOR_PRIORITY_LIMIT.sendError(viewer, getRankEdits(rank));
                return;
            }
            RankPriorityChangeEvent event = new RankPriorityChangeEvent(rank, group, kingdomPlayer, priority);
            Bukkit.getPluginManager().callEvent(event);
            // A cancelled event leaves the rank unchanged. Otherwise the event's new priority is
            // applied, which a listener may have changed, rather than the computed one.
            if (event.isCancelled()) return;
            group.getRanks().setPriority(rank, event.getNewPriority());
            KingdomsLang.NEXUS_RANK_EDITOR_PRIORITY.sendMessage(viewer, getRankEdits(rank));
            // Reopens the menu so the entries are rebuilt in the new order.
            openRanks(guiType, viewer, kingdomPlayer, group, extraOptions);
        };
        ReusableOptionHandler ranks = gui.getReusableOption("ranks");
        for (Rank rank : group.getRanks().getRanks()) {
            // Each entry gets a clone of the menu settings with this rank's placeholders, so
            // entries do not share placeholder values.
            ranks.setSettings(gui.getSettings().clone().inheritPlaceholders(getRankEdits(rank)));
            // A left click starts a rename. The kind flag is reset to false so that an earlier
            // symbol edit does not carry over.
            ranks.onNormalClicks(handler -> {
                if (denied.test(rank)) return;
                editing[0] = rank;
                symbol[0] = false;
                ENTER_NAME.sendMessage(viewer, getRankEdits(rank));
                handler.startConversation();
            }).on(ClickType.RIGHT, handler -> {
                if (denied.test(rank)) return;
                editing[0] = rank;
                symbol[0] = true;
                KingdomsLang.NEXUS_RANK_EDITOR_ENTER_SYMBOL.sendMessage(viewer, getRankEdits(rank));
                handler.startConversation();
            }).on(ClickType.SHIFT_LEFT, handler -> move.accept(rank, -1)).on(ClickType.SHIFT_RIGHT, handler -> move.accept(rank, 1));
            // The same handler is set on every entry. It acts on the rank stored in editing, not
            // on the entry it was set on, and ignores input while no rank has been chosen.
            ranks.setConversation((handler, input) -> {
                Rank edited = editing[0];
                if (edited == null) return;
                handler.endConversation();
                if (!symbol[0]) {
                    // Names are colourised, and no event is fired for a rename.
                    edited.setName(MessageHandler.colorize(input));
                    RENAMED.sendMessage(viewer, getRankEdits(edited));
                } else {
                    RankSymbolChangeEvent event = new RankSymbolChangeEvent(edited, group, kingdomPlayer, input);
                    Bukkit.getPluginManager().callEvent(event);
                    // A cancelled symbol change still ends the conversation but does not reopen
                    // the menu.
                    if (event.isCancelled()) return;
                    edited.setSymbol(event.getNewSymbol());
                    KingdomsLang.NEXUS_RANK_EDITOR_SYMBOL.sendMessage(viewer, getRankEdits(edited));
                }
                openRanks(guiType, viewer, kingdomPlayer, group, extraOptions);
            });
            ranks.done();
        }

        // Caller options are added after the rank entries, just before opening.
        extraOptions.accept(gui);
        gui.open();
    }

    /**
     * The placeholders of a rank (rank_name, rank_node, rank_color, rank_symbol, rank_priority,
     * rank_max_claims, rank_material); none for null.
     */
    public static MessageBuilder getRankEdits(Rank rank) {
        // A null rank gives an empty builder instead of failing.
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

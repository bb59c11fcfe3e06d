/*
 * Shows one page of the kingdom ranking. A loading message is sent first; the rest runs as an
 * asynchronous task that reads the page number, asks the kingdom manager for that slice
 * (optionally leaving out pacifist kingdoms), and sends a header, one ranked line per kingdom and
 * a footer.
 */
package org.renvaro.commands.general.misc;

import java.util.List;

import org.bukkit.Bukkit;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.data.KingdomsDataCenter;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.debugging.KingdomsDebug;

public class CommandTop extends KingdomsCommand {
    public CommandTop() {
        super("top", true);
    }

    @Override
    public void execute(CommandContext context) {
        context.sendMessage(KingdomsLang.COMMAND_TOP_LOADING);
        // Argument parsing, the query and all messages run in the async task, off the main server
        // thread.
        Bukkit.getScheduler().runTaskAsynchronously(Kingdoms.get(), () -> {
            int page = 1;
            // The page defaults to 1; an argument that is not an integer ends the task.
            if (context.assertArgs(1)) {
                Integer given = context.getInt(0);
                if (given == null) return;
                page = given;
            }

            int nextPage = page + 1;
            int previousPage = page - 1;
            Object[] placeholders = new Object[] {"page", page, "next_page", nextPage, "previous_page", previousPage};
            // This catches page 0 and below; for example, page 0 gives -1 and the negative-page
            // message.
            if (page - 1 < 0) {
                context.sendMessage(KingdomsLang.COMMAND_TOP_NEGATIVE, placeholders);
                return;
            }

            boolean showPacifists = KingdomsConfig.TOP_KINGDOMS_SHOW_PACIFISTS.getBoolean();
            int limit = KingdomsConfig.TOP_KINGDOMS_AMOUNT.getInt();
            // Example: page 3 with a limit of 10 skips 20 kingdoms, so the ranks shown are 21 to
            // 30.
            int skip = (page - 1) * limit;
            // Passes null when pacifists are shown; otherwise passes a predicate that keeps only
            // non-pacifist kingdoms.
            List<Kingdom> topKingdoms = KingdomsDataCenter.get().getKingdomManager().getTopKingdoms(skip, limit, showPacifists ? null : kingdom -> {
                if (!kingdom.isPacifist()) {
                    return true;
                } else {
                    return false;
                }
            });


            // An empty slice means the page is past the end of the ranking.
            if (topKingdoms.isEmpty()) {
                context.sendError(KingdomsLang.COMMAND_TOP_NO_MORE_PAGES, placeholders);
                return;
            }

            // page is reassigned above, so an effectively final copy is needed for the lambdas.
            final int finalPage = page;
            KLogger.debug(KingdomsDebug.COMMAND_TOP, () -> "Displaying top kingdoms with " +
                    "limit=" + limit +
                    ", skip=" + skip +
                    ", showPacifists=" + showPacifists +
                    ", page=" + finalPage +
                    ", filtered=" + topKingdoms.size());

            context.sendMessage(KingdomsLang.COMMAND_TOP_HEADER);

            // A one-element array lets the lambda increment the rank; the pre-increment makes the
            // first rank skip + 1.
            int[] rank = {skip};
            topKingdoms.forEach((kingdom) -> {
                KingdomsLang.COMMAND_TOP_ENTRY.sendMessage(context.getSender(), new MessageBuilder()
                        .withContext(kingdom)
                        .raws("rank", String.valueOf(++rank[0]),
                                "page", finalPage,
                                "next_page", nextPage,
                                "previous_page", previousPage)
                );
            });

            context.sendMessage(KingdomsLang.COMMAND_TOP_FOOTER, placeholders);
        });
    }
}

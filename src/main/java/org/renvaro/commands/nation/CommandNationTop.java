/*
 * Pages through the nation ranking on an asynchronous task, after first sending a loading message.
 * The page argument is 1-based and defaults to 1; an unparsable one ends the task, and zero or
 * negative pages get their own message. Each page holds the configured number of nations, and the
 * page/next/previous placeholders are shared by the empty-page, negative-page and footer messages.
 */
package org.renvaro.commands.nation;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Nation;
import org.renvaro.data.KingdomsDataCenter;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.main.Kingdoms;

public class CommandNationTop extends KingdomsCommand {
    public CommandNationTop(KingdomsParentCommand parent) {
        super("top", parent);
    }

    @Override
    public void execute(CommandContext context) {
        String[] args = context.args;
        CommandSender sender = context.getSender();
        KingdomsLang.COMMAND_NATION_TOP_LOADING.sendMessage(sender);
        Kingdoms.taskScheduler().async().execute(() -> {
            Integer given = args.length == 0 ? Integer.valueOf(1) : context.getInt(0);
            // An invalid number was already answered by getInt.
            if (given == null) return;
            int page = given;

            int next = page + 1;
            int previous = page - 1;
            // The placeholders are built before the page is turned 0-based, so they show the
            // number the user typed.
            Object[] placeholders = {"page", page, "next_page", next, "previous_page", previous};

            page--;
            // Because of the decrement, a page of 0 or below ends up negative here.
            if (page < 0) {
                KingdomsLang.COMMAND_NATION_TOP_NEGATIVE.sendMessage(sender, placeholders);
                return;
            }

            int amount = KingdomsConfig.TOP_NATIONS_AMOUNT.getInt();
            // With 10 nations per page, page 3 becomes index 2 and starts at 20, and the loop
            // below ranks its entries 21 to 30.
            int start = page * amount;
            List<Nation> nations = KingdomsDataCenter.get().getNationManager().getTopNations(start, amount);
            // An empty result means the page is past the last ranked nation.
            if (nations.isEmpty()) {
                KingdomsLang.COMMAND_NATION_TOP_NO_MORE_PAGES.sendMessage(sender, placeholders);
                return;
            }
            KingdomsLang.COMMAND_NATION_TOP_HEADER.sendMessage(sender);
            for (Nation nation : nations) {
                // start is incremented before each entry so that ranks count from 1 instead of 0.
                start++;
                KingdomsLang.COMMAND_NATION_TOP_ENTRY.sendMessage(context.getSender(), new MessageBuilder().withContext(nation).raws(
                        "rank", start, "page", page + 1, "next_page", next, "previous_page", previous
                ));
            }
            KingdomsLang.COMMAND_NATION_TOP_FOOTER.sendMessage(sender, placeholders);
        });
    }
}

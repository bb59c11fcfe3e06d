/*
 * Sets the tag of the sender's nation. The sender needs a kingdom, a nation and the LORE nation
 * permission. Non-admins must also pass the shared tag checks and have the nation's bank pay the
 * configured cost before the rename. A cancelled rename returns that cost, and a successful one is
 * announced to every online member with the old tag.
 */
package org.renvaro.commands.nation;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.commands.general.text.CommandTag;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.utils.string.StringUtils;

public class CommandNationTag extends KingdomsCommand {

    public CommandNationTag(KingdomsParentCommand parent) {
        super("tag", parent);
    }

    @Override
    public CommandResult executeX(CommandContext context) {
        if (context.assertPlayer()) return CommandResult.FAILED;
        if (context.requireArgs(1)) return CommandResult.FAILED;
        if (context.assertHasKingdom()) return CommandResult.FAILED;
        Player player = context.senderAsPlayer();

        KingdomPlayer kingdomPlayer = context.getKingdomPlayer();
        Group nation = kingdomPlayer.getKingdom().getNation();
        if (nation == null) {
            context.sendError(KingdomsLang.NO_NATION);
            return CommandResult.FAILED;
        }
        if (!kingdomPlayer.hasNationPermission(StandardKingdomPermission.LORE)) {
            StandardKingdomPermission.LORE.sendDeniedMessage(player);
            return CommandResult.FAILED;
        }

        // The arguments are joined with a space when tags may contain spaces and with nothing
        // otherwise, so "red fox" becomes "red fox" or "redfox".
        String requestedTag = StringUtils.buildArguments(context.args, KingdomsConfig.TAGS_ALLOW_SPACES.getBoolean() ? " " : "");

        double cost = 0;
        // Admins skip the tag checks and pay nothing; cost stays 0, so the refund on cancellation
        // adds nothing back.
        if (kingdomPlayer.isAdmin()) {
            // Skip checks
        } else {
            if (!CommandTag.checkTag(requestedTag, player)) return CommandResult.FAILED;

            // Price check
            cost = KingdomsConfig.ECONOMY_COSTS_TAG_KINGDOM.getDouble();
            if (!nation.hasMoney(cost)) {
                KingdomsLang.COMMAND_TAG_COST.sendMessage(player, "cost", cost);
                return CommandResult.FAILED;
            }
            // The bank is charged before the rename, which is why a cancelled rename has to add
            // the same amount back.
            nation.addBank(-cost);
        }

        // The old tag is read before renaming so the announcement can show it.
        String prevTag = nation.getTag();
        if (nation.renameTag(requestedTag, kingdomPlayer).isCancelled()) {
            // A cancelled rename gives the cost back.
            nation.addBank(cost);
            return CommandResult.FAILED;
        }

        MessageBuilder edits = new MessageBuilder().parse("tag", prevTag == null ? KingdomsLang.NONE : prevTag).withContext(player);
        // A nation that had no tag gets the "set" message with NONE as its tag, while one that had
        // a tag gets the "changed" message.
        KingdomsLang message = prevTag == null ? KingdomsLang.COMMAND_NATION_TAG_SET : KingdomsLang.COMMAND_NATION_TAG_CHANGED;
        for (Player member : nation.getOnlineMembers()) {
            message.sendMessage(member, edits);
        }

        return CommandResult.SUCCESS;
    }
}

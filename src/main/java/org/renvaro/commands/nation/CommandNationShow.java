/*
 * Shows a nation's summary to the sender: with no argument the sender's own nation, otherwise the
 * nation picked by the general selector. The view is allowed for admins, for members of that
 * nation, or for holders of the show-others permission, and the first two get the admin message
 * form. The nation's kingdoms and its ally, truce and enemy nations are each built into a capped
 * list, and relations pointing at nations that no longer exist are logged and dropped from the
 * nation. The summary goes out first, then one message for each relation list that has entries.
 */
package org.renvaro.commands.nation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.player.KingdomPlayer;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.libs.xseries.ReflectionUtils;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.SupportedLanguage;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.compiler.builders.MessageObjectLinker;
import org.renvaro.locale.compiler.builders.MessageObjectWithContext;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.main.KLogger;
import org.renvaro.main.KingdomsPluginPermission;
import org.renvaro.utils.internal.Fn;

public class CommandNationShow extends KingdomsCommand {
    public CommandNationShow(KingdomsParentCommand parent) {
        super("show", parent);
    }

    @Override
    public void execute(CommandContext context) {
        // A non-player sender has no nation of its own, so it must name one; the command stops
        // when requireArgs reports the argument is missing.
        if (!context.isPlayer() && context.requireArgs(1)) return;
        Nation nation;
        boolean admin = context.hasPermission(KingdomsPluginPermission.COMMAND_NATION_SHOW_ADMIN, true);
        OfflinePlayer contextPlayer = null;
        // With no argument the sender views their own nation, which always counts as the admin
        // view once both the kingdom and nation checks pass.
        if (context.argsLengthEquals(0)) {
            if (context.assertHasKingdom()) return;
            if (context.assertHasNation()) return;
            Player self = context.senderAsPlayer();
            contextPlayer = self;
            KingdomPlayer kingdomPlayer = KingdomPlayer.getKingdomPlayer(self);
            nation = kingdomPlayer.getKingdom().getNation();
            admin = true;
        } else {
            nation = (Nation) context.generalSelector(true);
            if (nation == null) return;
            // For a named nation, the capital's king supplies the player placeholders in the
            // message.
            contextPlayer = nation.getCapital().getKing().getOfflinePlayer();
        }
        // Without the admin permission, being a member of the shown nation still grants the admin
        // view.
        if (!admin) {
            admin = nation.isMember(context.senderAsPlayer());
        }

        if (admin || context.hasPermission(KingdomsPluginPermission.COMMAND_NATION_SHOW_OTHERS)) {
            CommandSender sender = context.getSender();

            SupportedLanguage lang = context.getLanguage();
            OfflinePlayer king = nation.getCapital().getKing().getOfflinePlayer();
            KingdomsLang status = king.isOnline() ? KingdomsLang.COMMAND_SHOW_ONLINE_PREFIX : KingdomsLang.COMMAND_SHOW_OFFLINE_PREFIX;
            MessageObjectWithContext kingStatus = new MessageObjectWithContext(status.getMessageObject(lang), new MessageBuilder().withContext(king));

            // Servers where ReflectionUtils.supports(17) holds list up to 30 kingdoms, others 10.
            int maxEntries = ReflectionUtils.supports(17) ? 30 : 10;
            MessageObjectLinker kingdoms = new MessageObjectLinker();

            int amount = nation.getMembers().size();
            // The remaining count in the overflow entry is the member count minus the cap, e.g. 12
            // members and a cap of 10 give 2.
            int count = amount - maxEntries;
            for (Kingdom kingdom : nation.getKingdoms()) {
                // The post-decrement lets exactly maxEntries kingdoms through: with a cap of 10,
                // the check sees 10 down to 1 on the first ten kingdoms, then sees 0 on the
                // eleventh, which becomes the overflow entry and ends the loop.
                if ((maxEntries--) == 0) {
                    kingdoms.add(KingdomsLang.COMMAND_NATION_SHOW_MEMBERS_ETC, new MessageBuilder().withContext(kingdom).raw("remaining", count));
                    break;
                }
                kingdoms.add(KingdomsLang.COMMAND_NATION_SHOW_KINGDOMS.getMessageObject(lang), new MessageBuilder().withContext(kingdom)).add(" ");
            }

            MessageObjectLinker allies = new MessageObjectLinker();
            int alliesCount = 0;

            MessageObjectLinker truces = new MessageObjectLinker();
            int trucesCount = 0;

            MessageObjectLinker enemies = new MessageObjectLinker();
            int enemiesCount = 0;

            MessageObject relationMSG = KingdomsLang.COMMAND_NATION_SHOW_RELATION.getMessageObject(lang);

            // Created only when a dangling relation turns up, so the usual case allocates nothing.
            List<UUID> badKingdoms = null;
            for (Map.Entry<UUID, KingdomRelation> relation : nation.getRelations().entrySet()) {
                Nation relatedNation = Nation.getNation(relation.getKey());
                // A relation whose nation cannot be found is logged and queued for removal instead
                // of being shown.
                if (relatedNation == null) {
                    if (badKingdoms == null) badKingdoms = new ArrayList<>();
                    badKingdoms.add(relation.getKey());
                    KLogger.error("Unknown kingdom while mapping relations of kingdom " + nation.getName() + ": " + relation.getKey());
                    continue;
                }

                switch (relation.getValue()) {
                    case ENEMY:
                        // Each relation list shows 30 nations, adds "..." on the 31st and only
                        // counts the rest; the count is used afterwards just to decide whether the
                        // list gets sent.
                        if (enemiesCount == 30) {
                            enemies.add("...");
                        } else if (enemiesCount < 30) {
                            enemies.add(relationMSG, new MessageBuilder().withContext(relatedNation)).add(" ");
                        }
                        enemiesCount++;
                        break;
                    case ALLY:
                        if (alliesCount == 30) {
                            allies.add("...");
                        } else if (alliesCount < 30) {
                            allies.add(relationMSG, new MessageBuilder().withContext(relatedNation)).add(" ");
                        }
                        alliesCount++;
                        break;
                    case TRUCE:
                        if (trucesCount == 30) {
                            truces.add("...");
                        } else if (trucesCount < 30) {
                            truces.add(relationMSG, new MessageBuilder().withContext(relatedNation)).add(" ");
                        }
                        trucesCount++;
                        break;
                    default:
                        break;
                }
            }
            // Removal waits until the loop has finished so the relations map is not changed while
            // its entry set is being iterated.
            if (badKingdoms != null) {
                for (UUID badKingdom : badKingdoms) nation.getRelations().remove(badKingdom);
            }

            MessageBuilder builder = new MessageBuilder().raws("king_status", kingStatus, "kingdoms", kingdoms, "truces", truces, "allies", allies, "enemies", enemies);
            // When the sender is a player it is also attached through other(), next to the context
            // player.
            if (contextPlayer == null) builder.withContext(nation);
            else if (sender instanceof Player)
                builder.withContext(contextPlayer).other((Player) sender);
            else builder.withContext(contextPlayer);

            KingdomsLang type;
            // Players get the admin or normal layout according to the admin flag, while non-player
            // senders always get the admin layout.
            if (sender instanceof Player)
                type = admin ? KingdomsLang.COMMAND_NATION_SHOW_MESSAGE_ADMIN : KingdomsLang.COMMAND_NATION_SHOW_MESSAGE;
            else type = KingdomsLang.COMMAND_NATION_SHOW_MESSAGE_ADMIN;
            type.sendMessage(sender, builder);

            // Each relation list is sent as its own message, and only when at least one relation
            // of that kind was found, even though the summary's placeholders also carry the lists.
            if (alliesCount != 0)
                KingdomsLang.COMMAND_NATION_SHOW_ALLIES.sendMessage(sender, new MessageBuilder().raws("allies", allies));
            if (trucesCount != 0)
                KingdomsLang.COMMAND_NATION_SHOW_TRUCES.sendMessage(sender, new MessageBuilder().raws("truces", truces));
            if (enemiesCount != 0)
                KingdomsLang.COMMAND_NATION_SHOW_ENEMIES.sendMessage(sender, new MessageBuilder().raws("enemies", enemies));
        } else context.sendError(KingdomsLang.COMMAND_NATION_SHOW_OTHERS_PERMISSION);
    }

    @NonNull
    @Override
    public List<String> tabComplete(@NonNull CommandTabContext context) {
        // Suggestions come from the general selector with a filter that accepts every candidate.
        return context.tabCompleteGeneralSelector(true, true, Fn.alwaysTrue());
    }
}

/*
 * Builds and sends a kingdom's info screen: the king's online status, a capped list of members
 * marked online or offline (a vanished member counts as offline unless the sender may see vanished
 * players), and separate ally, truce and enemy lists capped at 30 entries each. The command entry
 * decides which kingdom is shown and whether the sender gets the admin variant, then calls the
 * static show. Relations that point to kingdoms which can no longer be found are logged and
 * removed from the kingdom while the lists are built, so showing a kingdom can change its data.
 * Tab completion goes to the general kingdom selector.
 */
package org.renvaro.commands.general.misc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.player.KingdomPlayer;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.libs.xseries.ReflectionUtils;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.LanguageManager;
import org.renvaro.locale.SupportedLanguage;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.compiler.builders.MessageObjectLinker;
import org.renvaro.locale.compiler.builders.MessageObjectWithContext;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.main.KLogger;
import org.renvaro.main.KingdomsPluginPermission;
import org.renvaro.services.managers.ServiceHandler;
import org.renvaro.utils.internal.Fn;

public class CommandShow extends KingdomsCommand {
    public CommandShow() {
        super("show", true);
    }

    /**
     * Sends the main message with the player as context, then one extra message per relation type
     * that has at least one entry; admin only picks which main message is used.
     */
    public static void show(CommandSender sender, Kingdom kingdom, @NonNull OfflinePlayer player, boolean admin) {
        SupportedLanguage language = LanguageManager.localeOf(sender);
        OfflinePlayer kingPlayer = Bukkit.getOfflinePlayer(kingdom.getKingId());

        // The king's prefix depends only on isOnline; the vanish check applied to members below is
        // not used here.
        KingdomsLang lang = kingPlayer.isOnline() ? KingdomsLang.COMMAND_SHOW_ONLINE_PREFIX : KingdomsLang.COMMAND_SHOW_OFFLINE_PREFIX;
        MessageObjectWithContext king = new MessageObjectWithContext(lang.getMessageObject(language), new MessageBuilder().withContext(kingPlayer));

        MessageObjectLinker members = new MessageObjectLinker();
        List<KingdomPlayer> kps = kingdom.getKingdomPlayers();
        // Sorting by the natural order of KingdomPlayer decides which members survive the cap
        // below.
        kps.sort(KingdomPlayer::compareTo);
        // The member cap is 30 when ReflectionUtils.supports(17) holds, otherwise 10.
        int count = ReflectionUtils.supports(17) ? 30 : 10;
        // Worked out before the loop because count is decremented inside it; for example 42
        // members with a cap of 30 give remaining 12. When the list fits, the value is zero or
        // negative but is never shown.
        int remaining = kps.size() - count;
        for (OfflinePlayer offlinePlayer : kps.stream().map(KingdomPlayer::getOfflinePlayer).toArray(OfflinePlayer[]::new)) {
            // Post-decrement: with count 30, the first 30 members pass (count 30 down to 1), and
            // the 31st sees 0, adds the "and N more" entry and stops. The entry therefore appears
            // only when there are more members than the cap.
            if (count-- <= 0) {
                members.add(KingdomsLang.COMMAND_SHOW_MEMBERS_ETC, new MessageBuilder()
                        .withContext(kingdom)
                        .raw("remaining", remaining));
                break;
            }
            Player onPlayer = offlinePlayer.getPlayer();
            boolean on = onPlayer != null;
            if (on) {
                // If this player is vanished, but the sender can see vanished players,
                // just say he's online.
                // If the player cannot see vanished players, just say he's
                // offline
                if (ServiceHandler.isVanished(onPlayer) && !KingdomsPluginPermission.COMMAND_SHOW_SEE_VANISHED.hasPermission(sender, true)) {
                    on = false;
                }
            }

            KingdomsLang prefix = on ? KingdomsLang.COMMAND_SHOW_ONLINE_PREFIX : KingdomsLang.COMMAND_SHOW_OFFLINE_PREFIX;
            members.add(prefix.getMessageObject(language), new MessageBuilder().withContext(offlinePlayer));
            // Separator after each member.
            members.add(" ");
        }

        MessageObjectLinker allies = new MessageObjectLinker();
        MessageObjectLinker truces = new MessageObjectLinker();
        MessageObjectLinker enemies = new MessageObjectLinker();

        // A separate limit for each relation type.
        int maxEntries = 30;
        int alliesCount = 0;
        int trucesCount = 0;
        int enemiesCount = 0;
        List<UUID> removables = new ArrayList<>();
        // Relations to unknown kingdoms are only collected here and removed after the loop,
        // because removing from the map while iterating its entries would break the iteration.
        for (Map.Entry<UUID, KingdomRelation> relation : kingdom.getRelations().entrySet()) {
            Kingdom curRel = Kingdom.getKingdom(relation.getKey());
            if (curRel == null) {
                removables.add(relation.getKey());
                KLogger.error("Unknown kingdom while mapping relations of kingdom " + kingdom.getName() + ": " + relation.getKey());
                continue;
            }

            KingdomRelation rel = relation.getValue();
            MessageBuilder other = new MessageBuilder().withContext(curRel).other(kingdom);
            MessageObject relLang = KingdomsLang.COMMAND_SHOW_RELATION.getMessageObject(language);
            // Only TRUCE, ALLY and ENEMY add to a list. Each counter keeps growing past the limit
            // so it reflects the real total: with 35 allies, 30 entries are added, "..." is added
            // once at count 30, and alliesCount ends at 35.
            switch (rel) {
                case TRUCE:
                    if (trucesCount == maxEntries) {
                        truces.add("...");
                    } else if (trucesCount < maxEntries) {
                        truces.add(relLang, other)
                                .add(" ");
                    }
                    ++trucesCount;
                    break;
                case ALLY:
                    if (alliesCount == maxEntries) {
                        allies.add("...");
                    } else if (alliesCount < maxEntries) {
                        allies.add(relLang, other)
                                .add(" ");
                    }
                    ++alliesCount;
                    break;
                case ENEMY:
                    if (enemiesCount == maxEntries) {
                        enemies.add("...");
                    } else if (enemiesCount < maxEntries) {
                        enemies.add(relLang, other)
                                .add(" ");
                    }
                    ++enemiesCount;
                    break;
            }
        }

        // Faulty relation data: remove relations to kingdoms that no longer exist.
        for (UUID removable : removables) {
            kingdom.getRelations().remove(removable);
        }

        // The relation linkers also go into the main message's placeholders, besides being sent in
        // their own messages below.
        MessageBuilder builder = new MessageBuilder()
                .raws(
                        "king_status", king,
                        "members", members,
                        "truces", truces,
                        "allies", allies,
                        "enemies", enemies
                );

        builder.withContext(player);
        // The sender becomes the "other" context only when it is a player.
        if (sender instanceof Player) builder.other((Player) sender);

        KingdomsLang message;
        if (admin) {
            message = KingdomsLang.COMMAND_SHOW_MESSAGE_ADMIN;
        } else {
            message = KingdomsLang.COMMAND_SHOW_MESSAGE;
        }

        message.sendMessage(sender, builder);
        // Skipped when there are no relations of this type.
        if (alliesCount != 0) {
            KingdomsLang.COMMAND_SHOW_ALLIES.sendMessage(sender, new MessageBuilder()
                    .raws("allies", allies)
            );
        }

        if (trucesCount != 0) {
            KingdomsLang.COMMAND_SHOW_TRUCES.sendMessage(sender, new MessageBuilder()
                    .raws("truces", truces)
            );
        }

        if (enemiesCount != 0) {
            KingdomsLang.COMMAND_SHOW_ENEMIES.sendMessage(sender, new MessageBuilder()
                    .raws("enemies", enemies)
            );
        }
    }

    @Override
    public void execute(CommandContext context) {
        // A console sender has no kingdom of its own, so it must name one.
        if (!context.isPlayer()) {
            if (context.requireArgs(1)) return;
        }

        // Starting value; the branches below may raise it to true.
        boolean admin = context.hasPermission(KingdomsPluginPermission.COMMAND_SHOW_ADMIN, true);
        OfflinePlayer player;
        Kingdom kingdom;

        // With no argument the sender sees their own kingdom with themselves as context, always in
        // the admin view.
        if (context.argsLengthEquals(0)) { // Player-based show of kingdom
            if (context.assertHasKingdom()) return;

            Player senderPlayer = context.senderAsPlayer();
            KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(senderPlayer);
            kingdom = kp.getKingdom();
            player = senderPlayer;
            admin = true;
        } else {
            // Otherwise the selector picks the kingdom, and its king becomes the message context.
            kingdom = context.generalSelector(false);
            if (kingdom == null) return;
            player = kingdom.getKing().getOfflinePlayer();
        }

        if (!admin) {
            // A sender who is a member of the chosen kingdom also gets the admin view.
            admin = kingdom.isMember(context.senderAsPlayer());
        }

        // Anyone else needs the permission to view other kingdoms.
        if (!admin && !context.hasPermission(KingdomsPluginPermission.COMMAND_SHOW_OTHERS)) {
            context.sendError(KingdomsLang.COMMAND_SHOW_OTHERS_PERMISSION);
            return;
        }

        show(context.getSender(), kingdom, player, admin);
    }

    @Override
    @NonNull
    public List<String> tabComplete(@NonNull CommandTabContext context) {
        return context.tabCompleteGeneralSelector(false, true, Fn.alwaysTrue());
    }
}

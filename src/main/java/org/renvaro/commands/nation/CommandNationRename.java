/*
 * Handles the nation rename subcommand and provides static name validation driven by config. The
 * sender needs the nation LORE permission and must be outside the nation's cooldown. Unless
 * isAdmin is true, they must also pass checkName and pay from the nation bank. The rename goes
 * through nation.rename; a cancelled result refunds the charge and stops. On success the new name
 * goes to all online players or only the nation's members, depending on config, and the nation's
 * cooldown starts.
 */
package org.renvaro.commands.nation;

import java.util.UUID;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.MessageHandler;
import org.renvaro.utils.cooldown.Cooldown;
import org.renvaro.utils.string.StringUtils;
import org.renvaro.utils.time.TimeFormatter;

public class CommandNationRename extends KingdomsCommand {

    /**
     * Keyed by nation id, so one rename puts the whole nation on cooldown, whichever member ran
     * it.
     */
    private static final Cooldown<UUID> renameCooldown = new Cooldown<>();

    public CommandNationRename(KingdomsParentCommand parent) {
        super("rename", parent);
    }

    /**
     * Rules run in a fixed order: length, numbers, English, symbols, duplicates, then the
     * blacklist. The first failure sends its message and returns false. True means every rule
     * passed.
     */
    public static boolean checkName(String newName, Player player) {
        // NATION NAME CONDITIONS
        int maximumLength = KingdomsConfig.NATION_NAME_MAX_LENGTH.getInt();
        int minimumLength = KingdomsConfig.NATION_NAME_MIN_LENGTH.getInt();
        // With ignore-colors on, color codes do not count toward the length. For example, a name
        // of 3 visible letters plus color codes passes a minimum of 3 even if the raw string is
        // longer than the maximum.
        int nameLength = KingdomsConfig.NATION_NAME_IGNORE_COLORS.getBoolean() ? MessageHandler.stripColors(newName, false).length() : newName.length();

        if (nameLength < minimumLength || nameLength > maximumLength) {
            KingdomsLang.COMMAND_NATION_CREATE_NAME_LENGTH.sendMessage(player, "max", maximumLength, "min", minimumLength);
            return false;
        }
        if (!KingdomsConfig.NATION_NAME_ALLOW_NUMBERS.getBoolean() && StringUtils.containsAnyLangNumber(newName)) {
            KingdomsLang.COMMAND_NATION_CREATE_NAME_NUMBERS.sendMessage(player);
            return false;
        }
        if (!KingdomsConfig.NATION_NAME_ALLOW_NON_ENGLISH.getBoolean() && !StringUtils.isEnglish(newName)) {
            KingdomsLang.COMMAND_NATION_CREATE_NAME_ENGLISH.sendMessage(player);
            return false;
        }
        if (!KingdomsConfig.NATION_NAME_ALLOW_SYMBOLS.getBoolean() && StringUtils.hasSymbol(newName)) {
            KingdomsLang.COMMAND_NATION_CREATE_NAME_HAS_SYMBOLS.sendMessage(player);
            return false;
        }
        // A duplicate is any existing nation that Nation.getNation finds for the new name.
        if (!KingdomsConfig.NATION_NAME_ALLOW_DUPLICATE_NAMES.getBoolean() && Nation.getNation(newName) != null) {
            KingdomsLang.COMMAND_NATION_CREATE_NAME_ALREADY_IN_USE.sendMessage(player);
            return false;
        }

        boolean found = false;
        // Blacklist entries are regexes, compiled on every call and matched with find against the
        // lowercased name. A match anywhere in the name counts, not just a whole-name match.
        String name = newName.toLowerCase();
        for (String regex : KingdomsConfig.NATION_NAME_BLACKLISTED_NAMES.getStringList()) {
            if (Pattern.compile(regex).matcher(name).find()) {
                found = true;
                break;
            }
        }
        if (found) {
            KingdomsLang.KINGDOM_NAME_BLACKLISTED.sendMessage(player);
            return false;
        }
        return true;

    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertPlayer()) return;
        if (context.assertHasKingdom()) return;
        if (context.requireArgs(1)) return;
        Player player;
        KingdomPlayer kingdomPlayer;
        Kingdom kingdom;
        // getKingdom is not null-checked here; this relies on the assertHasKingdom guard above.
        if (!(kingdom = (kingdomPlayer = KingdomPlayer.getKingdomPlayer(player = context.senderAsPlayer())).getKingdom()).hasNation()) {
            KingdomsLang.NO_NATION.sendMessage(player);
            return;
        }

        // PERMISSIONS CHECK
        if (!kingdomPlayer.hasNationPermission(StandardKingdomPermission.LORE)) {
            StandardKingdomPermission.LORE.sendDeniedMessage(player);
            return;
        }

        long time;
        // A positive time left means the nation is still on cooldown. That remaining time is
        // formatted into the error.
        if ((time = renameCooldown.getTimeLeft(kingdom.getNationId())) > 0L) {
            context.sendError(KingdomsLang.COMMAND_NATION_RENAME_COOLDOWN, "cooldown", TimeFormatter.of(time));
            return;
        }

        // Building Name
        String newName = StringUtils.buildArguments(context.args, "");

        Group nation = kingdom.getNation();
        // Stays 0 for admins, so the refund on a cancelled rename adds nothing back for them.
        double cost = 0;
        if (!kingdomPlayer.isAdmin()) {
            if (!checkName(newName, player)) return;

            // ECONOMY CHECK
            cost = KingdomsConfig.ECONOMY_COSTS_RENAME_NATION.getDouble();
            if (!nation.hasMoney(cost)) {
                KingdomsLang.COMMAND_NATION_RENAME_COST.sendMessage(player, "cost", cost);
                return;
            }
            // Charged before the rename event so that a cancellation can refund exactly this cost.
            nation.addBank(-cost);
        }

        // The cooldown starts and the rename is announced only when the rename event is not
        // cancelled; a cancelled rename gives the cost back.
        if (nation.rename(newName, kingdomPlayer).isCancelled()) {
            nation.addBank(cost);
            return;
        }
        // Parsed once against the sender, and the same text goes to every recipient.
        String successMessage = KingdomsLang.COMMAND_NATION_RENAME_SUCCESS.parse(player, "name", newName);

        if (KingdomsConfig.ANNOUNCEMENTS_RENAME.getBoolean()) {
            for (Player all : Bukkit.getOnlinePlayers())
                all.sendMessage(successMessage);
        } else {
            for (Player all : nation.getOnlineMembers())
                all.sendMessage(successMessage);
        }

        // Started only after an uncancelled rename, in milliseconds from the config value, under
        // the same nation id that getTimeLeft checks.
        renameCooldown.add(kingdom.getNationId(), KingdomsConfig.NATION_NAME_RENAMING_COOLDOWN.getTimeMillis());
    }
}

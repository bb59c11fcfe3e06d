package org.renvaro.commands.general.text;

import org.bukkit.entity.Player;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.locale.MessageHandler;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.utils.string.StringUtils;

/**
 * The rules of kingdom and nation tags (the short name shown in chat).
 */
public final class CommandTag {
    private CommandTag() {
    }

    /**
     * A tag follows the naming rules of nations: at most the maximum name length (colours not
     * counted), English letters and no symbols unless those are allowed.
     *
     * @return false after telling the player why the tag is refused.
     */
    public static boolean checkTag(String tag, Player player) {
        int max = KingdomsConfig.NATION_NAME_MAX_LENGTH.getInt();
        int length = MessageHandler.stripColors(tag, false).length();
        MessageBuilder edits = new MessageBuilder().withContext(player).raws("tag", tag, "max", max, "length", length);
        if (length == 0 || length > max) {
            KingdomsCommand.entry("&cA tag must be between &e1 &cand &e%max% &ccharacters long.", "commands", "tag", "length").sendError(player, edits);
            return false;
        }
        if (!KingdomsConfig.NATION_NAME_ALLOW_NON_ENGLISH.getBoolean() && !StringUtils.isEnglish(tag)) {
            KingdomsCommand.entry("&cA tag may only use English letters.", "commands", "tag", "english").sendError(player, edits);
            return false;
        }
        if (!KingdomsConfig.NATION_NAME_ALLOW_SYMBOLS.getBoolean() && StringUtils.hasSymbol(tag)) {
            KingdomsCommand.entry("&cA tag may not contain symbols.", "commands", "tag", "symbols").sendError(player, edits);
            return false;
        }
        return true;
    }
}

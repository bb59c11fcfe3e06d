/*
 * Adds a chat channel to the player's muted channels, found by its user-facing name. The channel's
 * data id is what the player stores, so muting is both checked and recorded by that id. An unknown
 * name or an already muted channel ends with an error, and tab completion offers only channels not
 * yet muted.
 */
package org.renvaro.commands.general.misc.chat;

import java.util.List;

import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.KingdomsChatChannel;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.KingdomsLang;

public class CommandMute extends KingdomsCommand {

    public CommandMute() {
        super("mute", true);
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertPlayer()) return;
        if (context.requireArgs(1)) return;

        KingdomPlayer kp = context.getKingdomPlayer();
        String arg = context.arg(0);

        KingdomsChatChannel channel = KingdomsChatChannel.getChannelUserFriendly(arg, context.getSettings());
        // The raw argument is set as the channel placeholder before the lookup, so the
        // unknown-channel error can show what was typed.
        context.var("channel", arg);

        if (channel == null) {
            context.sendError(KingdomsLang.COMMAND_CHAT_UNKNOWN_CHANNEL);
            return;
        }

        // A channel that is already muted is reported instead of being added again.
        if (kp.getMutedChannels().contains(channel.getDataId())) {
            context.sendError(KingdomsLang.COMMAND_MUTE_ALREADY_MUTED);
            return;
        }

        kp.getMutedChannels().add(channel.getDataId());
        context.sendMessage(KingdomsLang.COMMAND_MUTE_MUTED);
    }

    @Override
    public @NonNull List<String> tabComplete(CommandTabContext context) {
        if (!context.isPlayer()) return emptyTab();

        KingdomPlayer kp = context.getKingdomPlayer();
        // The filter keeps only channels whose data id is not yet muted.
        return context.getChannels(0, channel -> !kp.getMutedChannels().contains(channel.getDataId()));
    }
}

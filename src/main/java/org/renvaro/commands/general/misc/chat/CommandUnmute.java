/*
 * Removes a chat channel from the player's muted channels, mirroring the mute command. The name
 * goes through the same user-friendly lookup, and the channel's data id is what gets checked and
 * removed. Unknown names and channels that are not muted end with an error, and tab completion
 * offers only the channels currently muted.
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

public class CommandUnmute extends KingdomsCommand {

    public CommandUnmute() {
        super("unmute", true);
    }

    @Override
    public void execute(CommandContext context) {
        if (context.assertPlayer()) return;
        if (context.requireArgs(1)) return;

        KingdomPlayer kp = context.getKingdomPlayer();
        String arg = context.arg(0);

        KingdomsChatChannel channel = KingdomsChatChannel.getChannelUserFriendly(arg, context.getSettings());
        // Set before the lookup so the unknown-channel error can show what was typed.
        context.var("channel", arg);

        if (channel == null) {
            context.sendError(KingdomsLang.COMMAND_CHAT_UNKNOWN_CHANNEL);
            return;
        }

        // Unmuting a channel that is not muted is reported rather than silently ignored.
        if (!kp.getMutedChannels().contains(channel.getDataId())) {
            context.sendError(KingdomsLang.COMMAND_UNMUTE_NOT_MUTED);
            return;
        }

        // Removal is by data id, matching how the mute command records a channel.
        kp.getMutedChannels().remove(channel.getDataId());
        context.sendMessage(KingdomsLang.COMMAND_UNMUTE_UNMUTED);
    }

    @Override
    public @NonNull List<String> tabComplete(CommandTabContext context) {
        if (!context.isPlayer()) return emptyTab();

        KingdomPlayer kp = context.getKingdomPlayer();
        // Only muted channels can be unmuted.
        return context.getChannels(0, channel -> {
            return kp.getMutedChannels().contains(channel.getDataId());
        });
    }
}

package org.renvaro.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomsChatChannel;
import org.renvaro.locale.MessageHandler;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.main.Kingdoms;

/**
 * One tab completion of a command: the arguments after the command's name, the last one being
 * the word that is typed. The suggestion helpers answer only when that word is at their index.
 */
public class CommandTabContext extends CommandContext {
    public CommandTabContext(Kingdoms plugin, KingdomsCommand command, CommandSender sender, String[] args) {
        super(plugin, command, sender, args);
    }

    /**
     * True if the word being typed is the argument at this index.
     */
    public boolean isAtArg(int index) {
        return args.length - 1 == index;
    }

    /**
     * The suggestions that start with the typed argument, ignoring case.
     */
    public @NonNull List<String> suggest(int index, Collection<String> suggestions) {
        if (!isAtArg(index)) return KingdomsCommand.emptyTab();
        String typed = args[index].toLowerCase(Locale.ENGLISH);
        List<String> list = new ArrayList<>();
        for (String suggestion : suggestions) {
            if (suggestion.toLowerCase(Locale.ENGLISH).startsWith(typed)) list.add(suggestion);
        }
        return list;
    }

    /**
     * A hint for a free-text argument, e.g. "[message]".
     */
    public @NonNull String tab(String argument) {
        return MessageHandler.colorize("&9[" + argument + ']');
    }

    public @NonNull List<String> getKingdoms(int index) {
        if (!isAtArg(index)) return KingdomsCommand.emptyTab();
        return TabCompleteManager.getKingdoms(args[index]);
    }

    public @NonNull List<String> getNations(int index, @Nullable Predicate<String> filter) {
        if (!isAtArg(index)) return KingdomsCommand.emptyTab();
        return TabCompleteManager.getNations(args[index], filter);
    }

    public @NonNull List<String> getPlayers(int index) {
        if (!isAtArg(index)) return KingdomsCommand.emptyTab();
        return TabCompleteManager.getPlayers(args[index]);
    }

    public @NonNull List<String> getKingdomPlayers(Kingdom kingdom, int index) {
        if (!isAtArg(index)) return KingdomsCommand.emptyTab();
        return TabCompleteManager.getKingdomPlayers(kingdom, args[index]);
    }

    /**
     * The chat channels the sender may use and that pass the filter, under their names as shown
     * to the sender.
     */
    public @NonNull List<String> getChannels(int index, Predicate<KingdomsChatChannel> filter) {
        if (!isAtArg(index) || !isPlayer()) return KingdomsCommand.emptyTab();
        Player player = senderAsPlayer();
        MessageBuilder builder = new MessageBuilder().withContext(player);
        List<String> names = new ArrayList<>();
        for (KingdomsChatChannel channel : KingdomsChatChannel.getChannels().values()) {
            if (channel.canUse(player) == null && filter.test(channel)) names.add(channel.getName().build(builder));
        }
        return suggest(index, names);
    }

    /**
     * Completes the argument of {@link #generalSelector(boolean)}: kingdom (or nation) names that
     * pass the filter and, with players, the online players' names.
     */
    public @NonNull List<String> tabCompleteGeneralSelector(boolean nation, boolean players, Predicate<String> filter) {
        if (!isAtArg(0)) return KingdomsCommand.emptyTab();
        List<String> list = nation ? TabCompleteManager.getNations(args[0], filter) : TabCompleteManager.getKingdoms(args[0], filter);
        if (players) list.addAll(TabCompleteManager.getPlayers(args[0]));
        return list;
    }
}

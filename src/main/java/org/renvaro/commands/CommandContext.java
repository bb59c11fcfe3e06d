package org.renvaro.commands;

import java.util.Arrays;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.locale.ContextualMessenger;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.LanguageManager;
import org.renvaro.locale.compiler.builders.MessageObjectBuilder;
import org.renvaro.locale.compiler.placeholders.PlaceholderParser;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.main.Kingdoms;
import org.renvaro.main.KingdomsPluginPermission;
import org.renvaro.utils.PlayerUtils;

/**
 * One run of a command: who sent it, the arguments after the command's name, and the placeholders
 * that every message sent through this context gets (the sender as context, plus what
 * {@link #var(String, Object)} adds). The checks send their own error and answer true when the
 * command must stop.
 */
public class CommandContext implements ContextualMessenger {
    protected final Kingdoms plugin;
    protected final KingdomsCommand command;
    public final CommandSender sender;
    public String[] args;
    private final MessageBuilder settings = new MessageBuilder();

    public CommandContext(Kingdoms plugin, KingdomsCommand command, CommandSender sender, String[] args) {
        this.plugin = plugin;
        this.command = command;
        this.sender = sender;
        this.args = args;
        if (sender instanceof Player) settings.withContext((Player) sender);
    }

    public KingdomsCommand getCommand() {
        return command;
    }

    // ContextualMessenger, written out so that Java implementers need no Kotlin default methods.

    @Override
    public @NonNull CommandSender getSender() {
        return sender;
    }

    @Override
    public @NonNull MessageBuilder getSettings() {
        return settings;
    }

    @Override
    public boolean isPlayer() {
        return sender instanceof Player;
    }

    @Override
    public CommandContext var(@NonNull String name, @Nullable Object value) {
        // Builders and messengers are stored as they are rather than parsed into text.
        if (value instanceof MessageObjectBuilder || value instanceof Messenger) settings.raw(name, value);
        else settings.parse(name, value);
        return this;
    }

    @Override
    public void sendMessage(@NonNull Messenger messenger, Object... edits) {
        sendMessage(sender, messenger, edits);
    }

    @Override
    public void sendMessage(@NonNull CommandSender to, @NonNull Messenger messenger, Object... edits) {
        addEdits(edits);
        messenger.sendMessage(to, settings);
    }

    @Override
    public void sendError(@NonNull Messenger messenger, Object... edits) {
        addEdits(edits);
        messenger.sendError(sender, settings);
    }

    private void addEdits(Object[] edits) {
        if (edits != null && edits.length != 0) settings.addAll(PlaceholderParser.serializeVariablesIntoContext(edits));
    }

    /**
     * Sends the error (none for null) and gives {@link CommandResult#FAILED}.
     */
    public CommandResult fail(@Nullable Messenger messenger, Object... edits) {
        if (messenger != null) sendError(messenger, edits);
        return CommandResult.FAILED;
    }

    /**
     * Tells the sender how the command is used.
     */
    public void wrongUsage() {
        org.renvaro.locale.SupportedLanguage language = getLanguage();
        sendError(KingdomsCommandHandler.USAGE.get(), "cmd", command.getDisplayPath(language), "usage", command.getUsage(language));
    }

    // Checks: true means the check failed, its error was sent and the command stops.

    /**
     * True if the sender is not a player.
     */
    public boolean assertPlayer() {
        if (isPlayer()) return false;
        sendError(KingdomsCommandHandler.PLAYERS_ONLY.get());
        return true;
    }

    /**
     * True if the sender is not a player or has no kingdom.
     */
    public boolean assertHasKingdom() {
        if (assertPlayer()) return true;
        if (getKingdomPlayer().hasKingdom()) return false;
        sendError(KingdomsLang.NO_KINGDOM_DEFAULT);
        return true;
    }

    /**
     * True if the sender is not a player, has no kingdom or the kingdom has no nation.
     */
    public boolean assertHasNation() {
        if (assertHasKingdom()) return true;
        if (getKingdomPlayer().getKingdom().hasNation()) return false;
        sendError(KingdomsLang.NO_NATION);
        return true;
    }

    /**
     * True if fewer than the given number of arguments were given; the usage is sent.
     */
    public boolean requireArgs(int amount) {
        if (args.length >= amount) return false;
        wrongUsage();
        return true;
    }

    /**
     * True if at least the given number of arguments were given (no message).
     */
    public boolean assertArgs(int amount) {
        return args.length >= amount;
    }

    public boolean argsLengthEquals(int amount) {
        return args.length == amount;
    }

    public String arg(int index) {
        return args[index];
    }

    /**
     * All arguments joined by spaces.
     */
    public String joinArgs() {
        return String.join(" ", args);
    }

    public String joinArgs(String delimiter, int from) {
        if (from >= args.length) return "";
        return String.join(delimiter, Arrays.copyOfRange(args, from, args.length));
    }

    /**
     * True if the argument is a whole number (an int).
     */
    public boolean isNumber(int index) {
        try {
            Integer.parseInt(args[index]);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * The argument as an int, or null after an invalid-number error.
     */
    public @Nullable Integer getInt(int index) {
        try {
            return Integer.parseInt(args[index]);
        } catch (NumberFormatException ex) {
            sendError(KingdomsLang.INVALID_NUMBER, "arg", args[index]);
            return null;
        }
    }

    /**
     * The argument as a finite number, or null after an invalid-number error.
     */
    public @Nullable Double getDouble(int index) {
        try {
            double number = Double.parseDouble(args[index]);
            if (Double.isFinite(number)) return number;
        } catch (NumberFormatException ignored) {
        }
        sendError(KingdomsLang.INVALID_NUMBER, "arg", args[index]);
        return null;
    }

    /**
     * true, on, yes, enable(d) and 1 are true; anything else is false.
     */
    public boolean parseBool(int index) {
        switch (args[index].toLowerCase(Locale.ENGLISH)) {
            case "true":
            case "on":
            case "yes":
            case "enable":
            case "enabled":
            case "1":
                return true;
            default:
                return false;
        }
    }

    public Player senderAsPlayer() {
        return (Player) sender;
    }

    /**
     * The sender's data, or null when the sender is not a player.
     */
    public KingdomPlayer getKingdomPlayer() {
        return isPlayer() ? KingdomPlayer.getKingdomPlayer((Player) sender) : null;
    }

    /**
     * The sender's kingdom, or null.
     */
    public Kingdom getKingdom() {
        return isPlayer() ? getKingdomPlayer().getKingdom() : null;
    }

    /**
     * The kingdom named by the argument, or null after a not-found error.
     */
    public Kingdom getKingdom(int index) {
        Kingdom kingdom = Kingdom.getKingdom(args[index]);
        if (kingdom == null) sendError(KingdomsLang.NOT_FOUND_KINGDOM, "kingdom", args[index]);
        return kingdom;
    }

    /**
     * The nation named by the argument, or null after a not-found error.
     */
    public Nation getNation(int index) {
        Nation nation = Nation.getNation(args[index]);
        if (nation == null) sendError(KingdomsLang.NOT_FOUND_NATION, "nation", args[index]);
        return nation;
    }

    /**
     * The player (online or not) named by the argument, or null after a not-found error.
     */
    public @Nullable OfflinePlayer getOfflinePlayer(int index) {
        OfflinePlayer player = PlayerUtils.getOfflinePlayer(args[index]);
        if (player == null) sendError(KingdomsLang.NOT_FOUND_PLAYER, "add", args[index], "player", args[index]);
        return player;
    }

    /**
     * The online player named by the argument, or null after a not-found error.
     */
    public @Nullable Player getPlayer(int index) {
        Player player = Bukkit.getPlayer(args[index]);
        if (player == null) sendError(KingdomsLang.NOT_FOUND_PLAYER, "add", args[index], "player", args[index]);
        return player;
    }

    /**
     * The kingdom (or nation) that the first argument names, either by its own name or by the
     * name of a player in it; without arguments the sender's own. Null after a not-found error.
     */
    @SuppressWarnings("unchecked")
    public <T extends Group> T generalSelector(boolean nation) {
        if (args.length == 0) {
            Kingdom own = getKingdom();
            return (T) (nation ? (own == null ? null : own.getNation()) : own);
        }
        String name = args[0];
        Group group = nation ? Nation.getNation(name) : Kingdom.getKingdom(name);
        if (group == null) {
            OfflinePlayer player = PlayerUtils.getOfflinePlayer(name);
            Kingdom kingdom = player == null ? null : KingdomPlayer.getKingdomPlayer(player).getKingdom();
            group = kingdom == null || !nation ? kingdom : kingdom.getNation();
        }
        if (group == null) {
            if (nation) sendError(KingdomsLang.NOT_FOUND_NATION, "nation", name);
            else sendError(KingdomsLang.NOT_FOUND_KINGDOM, "kingdom", name);
        }
        return (T) group;
    }

    public boolean hasPermission(KingdomsPluginPermission permission) {
        return permission.hasPermission(sender);
    }

    public boolean hasPermission(KingdomsPluginPermission permission, boolean useDefault) {
        return permission.hasPermission(sender, useDefault);
    }

    /**
     * The sender's language.
     */
    public org.renvaro.locale.SupportedLanguage getLanguage() {
        return LanguageManager.localeOf(sender);
    }
}

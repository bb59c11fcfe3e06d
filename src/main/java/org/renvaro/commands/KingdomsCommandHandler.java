/*
 * Dispatches /kingdoms by walking the command tree from a static root, matching each argument
 * against child names in the sender's language. It then checks the found command for being
 * disabled, for permission and for a player sender, and hands it only the remaining arguments.
 * Building the handler wires it into the plugin.yml command, rebuilds the tree by constructing
 * every root command (each attaches itself to the root), and then registers the listener commands.
 * sendHelp and unknownCommand are shared with parent commands, which call them from their own
 * execute.
 */
package org.renvaro.commands;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.commands.admin.CommandAdmin;
import org.renvaro.commands.general.invitations.CommandJoinRequests;
import org.renvaro.commands.general.invitations.CommandRequestJoin;
import org.renvaro.commands.general.jail.CommandJail;
import org.renvaro.commands.general.jail.CommandUnjail;
import org.renvaro.commands.general.misc.CommandChallenge;
import org.renvaro.commands.general.misc.CommandGUI;
import org.renvaro.commands.general.misc.CommandInvade;
import org.renvaro.commands.general.misc.CommandInventory;
import org.renvaro.commands.general.misc.CommandPvP;
import org.renvaro.commands.general.misc.CommandRansack;
import org.renvaro.commands.general.misc.CommandSell;
import org.renvaro.commands.general.misc.CommandShield;
import org.renvaro.commands.general.misc.CommandShow;
import org.renvaro.commands.general.misc.CommandSneak;
import org.renvaro.commands.general.misc.CommandSurrender;
import org.renvaro.commands.general.misc.CommandTop;
import org.renvaro.commands.general.misc.CommandTradable;
import org.renvaro.commands.general.misc.CommandUpdates;
import org.renvaro.commands.general.misc.CommandVault;
import org.renvaro.commands.general.misc.chat.CommandBroadcast;
import org.renvaro.commands.general.misc.chat.CommandChat;
import org.renvaro.commands.general.misc.chat.CommandMute;
import org.renvaro.commands.general.misc.chat.CommandUnmute;
import org.renvaro.commands.general.nexus.CommandNexus;
import org.renvaro.commands.general.ranking.CommandDemote;
import org.renvaro.commands.general.ranking.CommandKing;
import org.renvaro.commands.general.ranking.CommandPromote;
import org.renvaro.commands.general.resourcepoints.CommandResourcePoints;
import org.renvaro.commands.general.teleports.CommandTeleport;
import org.renvaro.commands.general.visualizer.CommandVisualize;
import org.renvaro.commands.nation.CommandNation;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.LanguageManager;
import org.renvaro.locale.SupportedLanguage;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.main.Kingdoms;

/**
 * The root command /kingdoms (/k): runs the command that the arguments name, after its
 * permission, players-only and disabled checks, and lists the commands for /k alone. Holds the
 * root commands, which attach themselves here when constructed.
 */
public final class KingdomsCommandHandler implements CommandExecutor {
    /**
     * Parent of the root commands; not a command of its own.
     */
    static final class Root extends KingdomsParentCommand {
        /**
         * Goes through the root-command constructor with a null parent; because this is a Root,
         * the base constructor keeps the parent null, so the path is just "commands", the
         * permission node is "kingdoms.command" with default TRUE, and it is added to no parent.
         */
        private Root() {
            super("kingdoms", true);
        }
    }

    /**
     * Created once when this class is initialised and shared by every handler instance; root
     * commands reach it from their constructor, so it outlives any single handler.
     */
    static final Root ROOT = new Root();

    // The framework's own messages: language entries under "commands", these texts until the
    // language file has them.
    static final Supplier<Messenger> PLAYERS_ONLY = () -> KingdomsCommand.entry("&cOnly players can use this command.", "commands", "players-only");
    /**
     * Each get calls entry again, so whether the default language holds the key is checked when
     * the message is sent rather than once at class load; %cmd%, %usage% and %description% are
     * filled from the raw values set in onCommand, sendHelp and unknownCommand.
     */
    static final Supplier<Messenger> USAGE = () -> KingdomsCommand.entry("&cUsage&8: &e/k %cmd% %usage%", "commands", "usage");
    static final Supplier<Messenger> UNKNOWN = () -> KingdomsCommand.entry("&cUnknown command&8: &e/k %cmd% &8- &7type &e/k &7for the list of commands.", "commands", "unknown");
    static final Supplier<Messenger> DISABLED = () -> KingdomsCommand.entry("&cThis command is disabled&8: &e/k %cmd%", "commands", "disabled-command");
    static final Supplier<Messenger> HELP_HEADER = () -> KingdomsCommand.entry("&8&m-----------&r &2Kingdoms &8&m-----------", "commands", "help", "header");
    static final Supplier<Messenger> HELP_ENTRY = () -> KingdomsCommand.entry("&2/k %cmd% &7%usage% &8- &6%description%", "commands", "help", "entry");

    /**
     * Used to register listeners and passed into every CommandContext.
     */
    private final Kingdoms plugin;

    /**
     * Registers the handler for the plugin.yml command "kingdoms" (executor and tab completer)
     * and creates every command; the commands that listen to events are registered as listeners.
     */
    public KingdomsCommandHandler(Kingdoms plugin) {
        this.plugin = plugin;
        // Replaces the static value taken from Kingdoms.get(), so the commands created below see
        // the plugin instance given here.
        KingdomsCommand.plugin = plugin;

        PluginCommand command = plugin.getCommand("kingdoms");
        // Failing here stops construction before any command is created or the root is touched.
        if (command == null) throw new IllegalStateException("The command 'kingdoms' is missing from plugin.yml");
        command.setExecutor(this);
        command.setTabCompleter(new TabCompleteManager(plugin));

        // ROOT is static, so children left from an earlier handler are dropped before the commands
        // are constructed again.
        ROOT.clearChildren();
        registerCommands();
        // Must follow registerCommands, since it walks the tree those constructors just built.
        registerListeners(ROOT);
    }

    /**
     * Creation order becomes the order of ROOT's children, and so the order of the help list; on a
     * name clash, findChild returns the earlier command.
     */
    private static void registerCommands() {
        new CommandShow();
        new CommandTop();
        new CommandKing();
        new CommandPromote();
        new CommandDemote();
        new CommandRequestJoin();
        new CommandJoinRequests();
        new CommandShield();
        new CommandSell();
        new CommandTradable();
        new CommandInventory();
        new CommandSneak();
        new CommandPvP();
        new CommandVault();
        new CommandJail();
        new CommandUnjail();

        new CommandInvade();
        new CommandRansack();
        new CommandChallenge();
        new CommandSurrender();
        new CommandTeleport();

        new CommandChat();
        new CommandMute();
        new CommandUnmute();
        new CommandBroadcast();

        new CommandNexus();
        new CommandGUI();
        new CommandResourcePoints();
        new CommandVisualize();
        new CommandNation();

        new CommandUpdates();
        new CommandAdmin();
    }

    private void registerListeners(KingdomsParentCommand parent) {
        // getAllChildren includes disabled commands, so their listeners are registered too; a
        // parent that is itself a Listener is registered before its children.
        for (KingdomsCommand command : parent.getAllChildren()) {
            if (command instanceof Listener) Bukkit.getPluginManager().registerEvents((Listener) command, plugin);
            if (command instanceof KingdomsParentCommand) registerListeners((KingdomsParentCommand) command);
        }
    }

    /**
     * The root commands that are not disabled, by their main name in the language.
     */
    public static @NonNull Map<String, KingdomsCommand> getCommands(SupportedLanguage language) {
        Map<String, KingdomsCommand> commands = new LinkedHashMap<>();
        // Commands that share a main name collide here: the later one replaces the value, while
        // the key keeps its first position in the LinkedHashMap.
        for (KingdomsCommand command : ROOT.getChildren(language)) commands.put(command.getNames(language).get(0), command);
        return commands;
    }

    /**
     * Follows the arguments down the command tree as far as they name commands.
     */
    public static @NonNull CommandInformation getCommand(SupportedLanguage language, String[] args) {
        KingdomsCommand command = null;
        KingdomsParentCommand parent = ROOT;
        int consumed = 0;
        // Stops at a leaf command, when the arguments run out, or at the first word that names no
        // child. For example, with {"nation", "promote", "Bob"} and promote a leaf under the
        // parent nation, two words are consumed and cmdIndex becomes 3.
        while (parent != null && consumed < args.length) {
            // Disabled children still match here; onCommand refuses them afterwards.
            KingdomsCommand child = parent.findChild(language, args[consumed]);
            // If a word after a matched parent names no child, command stays at that parent, whose
            // own execute then reports the unknown subcommand.
            if (child == null) break;
            command = child;
            consumed++;
            parent = child instanceof KingdomsParentCommand ? (KingdomsParentCommand) child : null;
        }
        return new CommandInformation(command, consumed + 1);
    }

    /**
     * A command found from the arguments.
     */
    public static final class CommandInformation {
        /**
         * The deepest command the arguments name; null when the first one names none.
         */
        public final @Nullable KingdomsCommand command;
        /**
         * One-based position of the first argument that belongs to the command (the number of
         * words naming it, plus one).
         */
        public final int cmdIndex;

        public CommandInformation(@Nullable KingdomsCommand command, int cmdIndex) {
            this.command = command;
            this.cmdIndex = cmdIndex;
        }

        /**
         * True if the command exists, is enabled and the sender may use it.
         */
        public boolean hasPermission(CommandSender sender) {
            return command != null && !command.isDisabled() && command.hasPermission(sender);
        }

        /**
         * The arguments after the words that name the command.
         */
        public String[] getCommandArguments(String[] args) {
            // cmdIndex - 1 is the number of naming words. Clamping it to the length stops
            // copyOfRange from throwing when cmdIndex points past the end and returns an empty
            // array instead; in the example above this returns {"Bob"}.
            return Arrays.copyOfRange(args, Math.min(cmdIndex - 1, args.length), args.length);
        }
    }

    @Override
    public boolean onCommand(@NonNull CommandSender sender, @NonNull Command cmd, @NonNull String label, @NonNull String[] args) {
        // /k alone lists the root commands, with no disabled or permission check on the root
        // itself.
        if (args.length == 0) {
            sendHelp(sender, ROOT);
            return true;
        }

        // Names are matched in the sender's language, though a command's constructor name always
        // matches as well.
        SupportedLanguage language = LanguageManager.localeOf(sender);
        CommandInformation info = getCommand(language, args);
        KingdomsCommand command = info.command;
        if (command == null) {
            // Only a first word that matches nothing reaches here; deeper mismatches go to the
            // parent's execute.
            unknownCommand(sender, ROOT, args[0]);
            return true;
        }

        MessageBuilder edits = new MessageBuilder().raw("cmd", command.getDisplayPath(language));
        // Disabled is checked before permission, so a sender who lacks permission for a disabled
        // command is told that it is disabled.
        if (command.isDisabled()) {
            DISABLED.get().sendError(sender, edits);
            return true;
        }
        if (!command.hasPermission(sender)) {
            KingdomsLang.COMMANDS_INSUFFICIENT_PERMISSION.sendError(sender, edits);
            return true;
        }
        // Players-only comes last, so the console is told about a missing permission before being
        // told it is not a player.
        if (command.isPlayersOnly() && !(sender instanceof Player)) {
            PLAYERS_ONLY.get().sendError(sender, edits);
            return true;
        }

        // The CommandResult is not used; returning true every time keeps Bukkit from printing the
        // plugin.yml usage.
        command.executeX(new CommandContext(plugin, command, sender, info.getCommandArguments(args)));
        return true;
    }

    /**
     * Lists the parent's children that the sender may use, with their usage and description.
     */
    public static void sendHelp(CommandSender sender, KingdomsParentCommand parent) {
        SupportedLanguage language = LanguageManager.localeOf(sender);
        // The header is sent even when the sender may use none of the children.
        HELP_HEADER.get().sendMessage(sender, new MessageBuilder());
        Messenger entry = HELP_ENTRY.get();
        // getChildren already leaves out disabled children, and the permission test leaves out the
        // ones the sender cannot run.
        for (KingdomsCommand command : parent.getChildren(language)) {
            if (!command.hasPermission(sender)) continue;
            entry.sendMessage(sender, new MessageBuilder().raws(
                    "cmd", command.getDisplayPath(language),
                    "usage", command.getUsage(language),
                    "description", command.getDescription(language)
            ));
        }
    }

    /**
     * Answers a word that names no command under the parent.
     */
    public static void unknownCommand(CommandSender sender, KingdomsParentCommand parent, String typed) {
        SupportedLanguage language = LanguageManager.localeOf(sender);
        // Below the root, the parent's display path is put in front; for a parent shown as
        // "nation", typing "xyz" gives "nation xyz".
        String cmd = parent == ROOT ? typed : parent.getDisplayPath(language) + ' ' + typed;
        UNKNOWN.get().sendError(sender, new MessageBuilder().raw("cmd", cmd));
    }
}

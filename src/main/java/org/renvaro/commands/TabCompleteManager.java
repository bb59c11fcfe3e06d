/*
 * Supplies tab-completion suggestions for the plugin's commands, plus shared helpers that list
 * matching player, kingdom and nation names. For the first argument, onTabComplete offers
 * top-level command names. For later arguments it resolves the command from the sender's locale
 * and checks permission. It then either lists a parent command's children or hands off to the
 * command's own completion. The name helpers filter by a prefix of the typed argument plus an
 * optional predicate, and return new lists.
 */
package org.renvaro.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.data.managers.KingdomManager;
import org.renvaro.data.managers.NationManager;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.locale.LanguageManager;
import org.renvaro.main.Kingdoms;
import org.renvaro.services.managers.ServiceHandler;
import org.renvaro.utils.PlayerUtils;
import org.renvaro.utils.string.QuantumString;
import org.renvaro.utils.string.StringUtils;

public final class TabCompleteManager implements TabCompleter {
    private final Kingdoms plugin;

    public TabCompleteManager(Kingdoms plugin) {
        this.plugin = plugin;
    }

    /**
     * Matches the typed prefix against each command's localized names and adds at most one
     * suggestion per command.
     */
    private static class TabCompletionSearch {
        private final Iterable<KingdomsCommand> commands;
        private final CommandSender sender;
        private final String search;

        public TabCompletionSearch(Iterable<KingdomsCommand> commands, CommandSender sender, String search) {
            this.commands = commands;
            this.sender = sender;
            this.search = search;
        }

        public @NonNull List<String> getSuggestions() {
            List<String> result = new ArrayList<>();
            for (KingdomsCommand command : commands) {
                // Only player senders are filtered, and only for players-only commands they are
                // not authorized for; other senders see every command.
                if (sender instanceof Player)
                    if (command.isPlayersOnly() && !command.getPermission().isAuthorized((Player) sender, true)) continue;

                for (NameKey name : command.getNames().keySet()) {
                    if (name == null) continue;
                    String key = name.getKey();
                    // An empty name key is answered with the command's main name whatever the
                    // search text is, and it ends the scan for that command.
                    if (key.isEmpty()) {
                        result.add(command.getName());
                        break;
                    }
                    // The prefix test is case-sensitive. For example, search "he" matches the key
                    // "help" but not "Help".
                    if (key.startsWith(search)) {
                        result.add(name.getKey());
                        break;
                    }
                }
            }

            return result;
        }
    }

    public static @NonNull List<String> getSubCommand(@NonNull CommandSender sender, @NonNull KingdomsParentCommand command, @NonNull String[] args) {
        // Only args[0] is matched, so callers pass the arguments that follow the parent command.
        if (args.length == 0) return new ArrayList<>();
        String lastArg = args[0];
        Collection<KingdomsCommand> commands = command.getChildren(LanguageManager.localeOf(sender));
        return new TabCompletionSearch(commands, sender, lastArg).getSuggestions();
    }

    public static @NonNull List<String> getPlayers(@NonNull String arg) {
        return getPlayers(arg, null);
    }

    public static @NonNull List<String> getPlayers(@NonNull String arg, boolean includevanished) {
        return getPlayers(Bukkit.getOnlinePlayers(), arg, includevanished, null);
    }

    public static @NonNull List<String> getPlayers(@NonNull String arg, Predicate<OfflinePlayer> match) {
        return getPlayers(Bukkit.getOnlinePlayers(), arg, false, match);
    }

    /**
     * The other getPlayers overloads all end here, as do the kingdom and nation member variants.
     */
    public static @NonNull List<String> getPlayers(Collection<? extends OfflinePlayer> players, @NonNull String arg, boolean includevanished, Predicate<OfflinePlayer> match) {
        List<String> list = new ArrayList<>(players.size());
        boolean empty = arg.isEmpty();
        // The argument is lowercased once, before the loop, and each name is lowercased through
        // StringUtils.toLatinLowerCase, so "St" matches "Steve".
        if (!empty) arg = arg.toLowerCase(Locale.ENGLISH);

        for (OfflinePlayer player : players) {
            // Vanish is checked only for online Player instances. The kingdom and nation variants
            // pass includevanished as true, so they skip the check.
            if (!includevanished && player instanceof Player) {
                if (ServiceHandler.isVanished((Player) player)) continue;
            }

            String name = PlayerUtils.validateOfflineName(player);

            if (!empty) {
                if (!StringUtils.toLatinLowerCase(name).startsWith(arg)) continue;
            }

            if (match != null) {
                // The predicate runs after the prefix test, so it only sees players whose names
                // already match.
                if (!match.test(player)) continue;
            }

            list.add(name);
        }

        return list;
    }

    public static @NonNull List<String> getKingdomPlayers(@NonNull Kingdom kingdom, @NonNull String arg) {
        return getPlayers(kingdom.getPlayerMembers(), arg, true, null);
    }

    public static @NonNull List<String> getKingdomPlayers(@NonNull Kingdom kingdom, @NonNull String arg, Predicate<OfflinePlayer> match) {
        return getPlayers(kingdom.getPlayerMembers(), arg, true, match);
    }

    public static @NonNull List<String> getKingdomPlayers(@NonNull Nation nation, @NonNull String arg, Predicate<OfflinePlayer> match) {
        return getPlayers(nation.getPlayerMembers(), arg, true, match);
    }

    public static @NonNull List<String> getKingdoms(@Nullable String arg) {
        return getKingdoms(arg, null);
    }

    public static @NonNull List<String> getKingdomMembers(@NonNull Nation nation, @Nullable String kingdomName, @Nullable Predicate<Kingdom> match) {
        List<Kingdom> kingdoms = nation.getKingdoms();
        List<String> list = new ArrayList<>(kingdoms.size());
        // An empty kingdomName lists every kingdom of the nation that passes match.
        boolean empty = kingdomName.isEmpty();

        for (Kingdom kingdom : kingdoms) {
            String name = kingdom.getName();
            if (!empty) {
                // Only the kingdom name is lowercased here; kingdomName is compared exactly as
                // passed in.
                if (!name.toLowerCase(Locale.ENGLISH).startsWith(kingdomName)) continue;
            }

            if (match != null) {
                if (!match.test(kingdom)) continue;
            }

            list.add(name);
        }

        return list;
    }

    private static @NonNull List<String> collectMatchingNames(@NonNull Map<QuantumString, UUID> availableObjects, @Nullable QuantumString search, @Nullable Predicate<String> match) {
        // The starting capacity assumes fewer hits for longer searches but never goes below 30.
        // For example, 300 names with a 3-character search give 100, and 20 names give 30.
        List<String> list = new ArrayList<>(Math.max(availableObjects.size() / Math.max(1, search.length()), 30));
        String quantum = search.getQuantum();

        for (QuantumString tagged : availableObjects.keySet()) {
            String name = tagged.getQuantum();
            // The predicate sees the quantum form of each name, and that same form is what gets
            // suggested.
            if (match != null) {
                if (!match.test(name)) continue;
            }

            // An empty search lists every name that passes the predicate.
            if (search.isEmpty()) {
                list.add(name);
            } else {
                if (tagged.getQuantum().startsWith(quantum)) list.add(name);
            }
        }

        return list;
    }

    public static @NonNull List<String> getKingdoms(@Nullable String arg, @Nullable Predicate<String> match) {
        // The typed text goes through KingdomManager.toQuantumName so that it compares in the same
        // form as the stored keys. getNations does the same with NationManager.
        return collectMatchingNames(KingdomManager.getNames(), KingdomManager.toQuantumName(arg), match);
    }

    public static @NonNull List<String> getNations(@Nullable String arg) {
        return getNations(arg, null);
    }

    public static @NonNull List<String> getNations(@Nullable String arg, @Nullable Predicate<String> match) {
        return collectMatchingNames(NationManager.getNames(), NationManager.toQuantumName(arg), match);
    }

    @Override
    public final @NonNull List<String> onTabComplete(@NonNull CommandSender cs, final @NonNull Command cmd, @NonNull String label, final @NonNull String[] args) {
        // With a single argument the user is still typing the command name, so the top-level
        // commands for the sender's locale are offered.
        if (args.length == 1) {
            String lastArg = args[0];
            Collection<KingdomsCommand> commands = KingdomsCommandHandler.getCommands(LanguageManager.localeOf(cs)).values();
            return new TabCompletionSearch(commands, cs, lastArg).getSuggestions();
        }

        KingdomsCommandHandler.CommandInformation result = KingdomsCommandHandler.getCommand(LanguageManager.localeOf(cs), args);
        KingdomsCommand command = result.command;
        // An unresolved command or a missing permission returns an empty list rather than null, so
        // nothing is suggested.
        if (command == null) return new ArrayList<>();
        if (!result.hasPermission(cs)) return new ArrayList<>();
        // The resolved command sees only its own trailing arguments, not the words that selected
        // it.
        String[] newArgs = result.getCommandArguments(args);

        if (command instanceof KingdomsParentCommand) {
            // Children are offered only when args.length equals result.cmdIndex; otherwise the
            // parent's own completion handles the arguments.
            if (args.length == result.cmdIndex) {
                return getSubCommand(cs, (KingdomsParentCommand) command, newArgs);
            }
        }

        List list;
        // The array-based tabComplete is tried first. Only a null result falls through to the
        // context-based overload, which gets the same trimmed arguments.
        if ((list = command.tabComplete(cs, newArgs)) != null) {
            return list;
        }

        CommandTabContext ctx = new CommandTabContext(plugin, command, cs, newArgs);
        return command.tabComplete(ctx);
    }
}

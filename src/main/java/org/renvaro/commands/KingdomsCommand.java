package org.renvaro.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionDefault;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.locale.LanguageManager;
import org.renvaro.locale.MessageHandler;
import org.renvaro.locale.SupportedLanguage;
import org.renvaro.locale.messenger.LanguageEntryMessenger;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.config.ConfigSection;
import org.renvaro.utils.config.adapters.YamlContainer;

/**
 * Base of every /k command. A command attaches itself to its parent when it is constructed (a root
 * command to the root of {@link KingdomsCommandHandler}), so creating it is all it takes to make it
 * reachable.
 * <p>
 * Its texts live in the language file under "commands" followed by its path, e.g.
 * "commands.nation.promote": name, aliases (list), description, usage (the arguments),
 * disabled (true hides and refuses the command) and the messages read with {@link #lang(String)}.
 * A missing name falls back to the name given to the constructor.
 */
public abstract class KingdomsCommand {
    public static Kingdoms plugin = Kingdoms.get();

    protected final String name;
    protected final @Nullable KingdomsParentCommand parent;
    /**
     * Path in the language file, starting with "commands".
     */
    private final String[] path;
    private final CommandPermission permission;
    /**
     * Set by commands that the console cannot run; the handler refuses them to non-players.
     */
    protected boolean playersOnly;
    private final Map<SupportedLanguage, List<String>> names = new HashMap<>();

    /**
     * @param defaultValue who holds the command's permission when nobody set it; null takes the
     *                     parent's (operators only for a root command).
     */
    public KingdomsCommand(@NonNull String name, @Nullable KingdomsParentCommand parent, @Nullable PermissionDefault defaultValue) {
        this.name = name;
        // Root commands hang under the handler's root; the root itself has no parent.
        if (parent == null && !(this instanceof KingdomsCommandHandler.Root)) parent = KingdomsCommandHandler.ROOT;
        this.parent = parent;

        if (parent == null) {
            this.path = new String[]{"commands"};
        } else {
            String[] parentPath = ((KingdomsCommand) parent).path;
            this.path = Arrays.copyOf(parentPath, parentPath.length + 1);
            this.path[parentPath.length] = name.toLowerCase(Locale.ENGLISH);
        }
        if (defaultValue == null) defaultValue = parent == null || parent == KingdomsCommandHandler.ROOT ?
                PermissionDefault.OP : parent.getPermission().getDefault();
        this.permission = new CommandPermission("kingdoms." + String.join(".", path).replaceFirst("^commands", "command"), defaultValue);

        if (parent != null) parent.addChild(this);
    }

    public KingdomsCommand(@NonNull String name, @Nullable KingdomsParentCommand parent) {
        this(name, parent, null);
    }

    /**
     * A root command.
     *
     * @param everyone true lets every player use it by default, false only operators.
     */
    public KingdomsCommand(@NonNull String name, boolean everyone) {
        this(name, null, everyone ? PermissionDefault.TRUE : PermissionDefault.OP);
    }

    /**
     * A root command every player may use by default; the command checks its own permissions.
     */
    public KingdomsCommand(@NonNull String name) {
        this(name, true);
    }

    /**
     * Runs the command. Either this or {@link #executeX(CommandContext)} is overridden.
     */
    public void execute(CommandContext context) {
    }

    /**
     * Runs the command and tells how it went; by default it runs {@link #execute(CommandContext)}.
     */
    public CommandResult executeX(CommandContext context) {
        execute(context);
        return CommandResult.SUCCESS;
    }

    /**
     * Completion from the raw arguments; null (the default) lets
     * {@link #tabComplete(CommandTabContext)} answer.
     */
    public @Nullable List<String> tabComplete(@NonNull CommandSender sender, @NonNull String[] args) {
        return null;
    }

    public @NonNull List<String> tabComplete(@NonNull CommandTabContext context) {
        return emptyTab();
    }

    /**
     * Fixed suggestions, colour codes translated (e.g. "&9[amount]" as a hint).
     */
    public static @NonNull List<String> tabComplete(String... suggestions) {
        List<String> list = new ArrayList<>(suggestions.length);
        for (String suggestion : suggestions) list.add(MessageHandler.colorize(suggestion));
        return list;
    }

    public static @NonNull List<String> emptyTab() {
        return new ArrayList<>();
    }

    public @NonNull String getName() {
        return name;
    }

    public @Nullable KingdomsParentCommand getParent() {
        return parent;
    }

    public CommandPermission getPermission() {
        return permission;
    }

    public boolean hasPermission(CommandSender sender) {
        return permission.isAuthorized(sender, true);
    }

    public boolean isPlayersOnly() {
        return playersOnly;
    }

    /**
     * Disabled by "disabled: true" in its language entry, or when its parent is disabled.
     */
    public boolean isDisabled() {
        if (parent != null && parent.isDisabled()) return true;
        ConfigSection entry = getEntry(LanguageManager.getDefaultLanguage());
        return entry != null && entry.getBoolean("disabled");
    }

    /**
     * The localised main name first, then the aliases.
     */
    public @NonNull List<String> getNames(SupportedLanguage language) {
        return names.computeIfAbsent(language, lang -> {
            Set<String> list = new LinkedHashSet<>();
            ConfigSection entry = getEntry(lang);
            String main = entry == null ? null : entry.getString("name");
            list.add(main == null || main.isBlank() ? name : main.trim());
            List<String> aliases = entry == null ? null : entry.getStringList("aliases");
            if (aliases != null) for (String alias : aliases) {
                if (alias != null && !alias.isBlank()) list.add(alias.trim());
            }
            return Collections.unmodifiableList(new ArrayList<>(list));
        });
    }

    /**
     * Every name and alias in the default and the installed languages.
     */
    public @NonNull Map<NameKey, SupportedLanguage> getNames() {
        Map<NameKey, SupportedLanguage> keys = new LinkedHashMap<>();
        for (SupportedLanguage lang : languages()) {
            for (String alias : getNames(lang)) keys.putIfAbsent(new NameKey(alias), lang);
        }
        return keys;
    }

    /**
     * True if the typed word is one of this command's names in the language, or its constructor
     * name, ignoring case.
     */
    public boolean matches(SupportedLanguage language, String typed) {
        if (name.equalsIgnoreCase(typed)) return true;
        for (String alias : getNames(language)) {
            if (alias.equalsIgnoreCase(typed)) return true;
        }
        return false;
    }

    /**
     * The localised names from the root down, e.g. "nation promote".
     */
    public @NonNull String getDisplayPath(SupportedLanguage language) {
        String own = getNames(language).get(0);
        if (parent == null || parent == KingdomsCommandHandler.ROOT) return own;
        return parent.getDisplayPath(language) + ' ' + own;
    }

    public @NonNull String getDescription(SupportedLanguage language) {
        ConfigSection entry = getEntry(language);
        String description = entry == null ? null : entry.getString("description");
        return description == null ? CommandDefaults.description(getKey()) : description;
    }

    /**
     * The arguments part of the usage, e.g. "<player>".
     */
    public @NonNull String getUsage(SupportedLanguage language) {
        ConfigSection entry = getEntry(language);
        String usage = entry == null ? null : entry.getString("usage");
        return usage == null ? CommandDefaults.usage(getKey()) : usage;
    }

    /**
     * The path below "commands", e.g. "nation.promote".
     */
    private String getKey() {
        return String.join(".", Arrays.copyOfRange(path, 1, path.length));
    }

    /**
     * A message under this command's language entry, e.g. lang("limit") for
     * "commands.nation.ally.limit".
     */
    public Messenger lang(String key) {
        return lang(key, null);
    }

    /**
     * As {@link #lang(String)}, with the text used while the language file lacks the entry.
     */
    protected Messenger lang(String key, @Nullable String defaultText) {
        String[] entry = Arrays.copyOf(path, path.length + 1);
        entry[path.length] = key;
        return entry(defaultText, entry);
    }

    /**
     * The language entry at the path, or the default text while the default language lacks it.
     */
    public static Messenger entry(@Nullable String defaultText, String... path) {
        if (defaultText == null) return new LanguageEntryMessenger(path);
        ConfigSection section = section(LanguageManager.getDefaultLanguage(), Arrays.copyOf(path, path.length - 1));
        if (section != null && section.getString(path[path.length - 1]) != null) return new LanguageEntryMessenger(path);
        return new StaticMessenger(defaultText);
    }

    private @Nullable ConfigSection getEntry(SupportedLanguage language) {
        return section(language, path);
    }

    private static @Nullable ConfigSection section(@Nullable SupportedLanguage language, String[] path) {
        if (language == null) return null;
        YamlContainer adapter = language.getAdapter();
        if (adapter == null) return null;
        ConfigSection root = adapter.getConfig();
        if (root == null || path.length == 0) return root;
        return root.getSection(path);
    }

    private static Set<SupportedLanguage> languages() {
        Set<SupportedLanguage> languages = new LinkedHashSet<>();
        languages.add(LanguageManager.getDefaultLanguage());
        languages.addAll(SupportedLanguage.getInstalled());
        return languages;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '(' + String.join(".", path) + ')';
    }
}

package org.renvaro.locale;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.data.Pair;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.MessageCompilerSettings;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.compiler.MessagePiece;
import org.renvaro.locale.compiler.container.ConditionalMessageContainer;
import org.renvaro.locale.provider.MessageProvider;
import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.compilers.ConditionalCompiler;
import org.renvaro.utils.compilers.ConditionalCompiler.LogicalOperand;
import org.renvaro.utils.config.ConfigSection;
import org.snakeyaml.engine.v2.nodes.Node;
import org.snakeyaml.engine.v2.nodes.SequenceNode;

/**
 * Loads the language packs and looks up their entries. An entry is read from the language asked
 * for, else from the default language (English), else its built-in default text is used, so an
 * entry edited in the data folder wins and a missing one falls back.
 * <p>
 * An entry is a text, a list of lines, a section of conditions (each key a condition, "else" the
 * fallback, the values the messages) or a section with "message" (one of the former) and "sound".
 * The "variables" section holds the {$name} variables.
 */
public final class LanguageManager {
    public static final Path LANG_FOLDER = Kingdoms.isLoaded() ? Kingdoms.getFolder().resolve("languages") : Paths.get("languages");
    private static final SupportedLanguage DEFAULT_LANGUAGE = SupportedLanguage.EN;

    private LanguageManager() {
    }

    /**
     * Start entry point, called once the configuration is loaded: writes the English pack to the
     * data folder on first start and loads every installed pack, then runs the config migrations not
     * run yet (they reach the language and GUI files too).
     */
    public static void init() {
        for (SupportedLanguage language : SupportedLanguage.VALUES) language.load();
        KLogger.info("Loaded languages: " + SupportedLanguage.getInstalled().stream()
                .map(SupportedLanguage::getLowerCaseName).collect(Collectors.joining(", ")));
        org.renvaro.config.migration.ConfigMigrationHistory.applyMigrations();
    }

    /**
     * Reloads one pack (e.g. after a download); the cached entries of every language are dropped,
     * as they may have fallen back to this one.
     */
    public static void reload(SupportedLanguage language) {
        language.load();
        for (SupportedLanguage other : SupportedLanguage.VALUES) {
            other.entries.clear();
            other.variables.clear();
        }
    }

    public static SupportedLanguage getDefaultLanguage() {
        return DEFAULT_LANGUAGE;
    }

    /**
     * The player's chosen language when it is installed, otherwise the default one.
     */
    public static SupportedLanguage localeOf(CommandSender sender) {
        if (sender instanceof Player) {
            SupportedLanguage language = KingdomPlayer.getKingdomPlayer((Player) sender).getLanguage();
            if (language != null && language.isInstalled()) return language;
        }
        return DEFAULT_LANGUAGE;
    }

    /**
     * Deletes a downloaded pack from the data folder. The default language cannot be uninstalled.
     */
    public static void uninstall(SupportedLanguage language) {
        if (language == DEFAULT_LANGUAGE) {
            KLogger.warn("The default language " + language + " cannot be uninstalled");
            return;
        }
        Path folder = language.getFolder();
        if (Files.exists(folder)) {
            try (Stream<Path> files = Files.walk(folder)) {
                for (Path file : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(file);
            } catch (IOException e) {
                KLogger.error("Could not delete the " + language + " language pack: " + e.getMessage());
            }
        }
        reload(language);
    }

    /**
     * The entry at the path: from the language, else the default language, else compiled from the
     * default text (or the path itself when there is none).
     */
    public static MessageProvider getEntry(SupportedLanguage language, String[] path, String defaultText) {
        String key = String.join(".", path);
        MessageProvider provider = language.entries.get(key);
        if (provider != null) return provider;

        provider = readEntry(language, path);
        if (provider == null && language != DEFAULT_LANGUAGE) provider = readEntry(DEFAULT_LANGUAGE, path);
        if (provider == null) {
            if (defaultText == null) KLogger.warn("Missing language entry: " + key);
            provider = new MessageProvider(MessageCompiler.compile(defaultText == null ? key : defaultText), null);
        }
        language.entries.put(key, provider);
        return provider;
    }

    /**
     * The {$name} variable of the language, else of the default language; null when neither has it.
     */
    public static MessageObject getVariable(SupportedLanguage language, String name) {
        MessageObject variable = language.variables.get(name);
        if (variable != null) return variable;

        variable = readVariable(language, name);
        if (variable == null && language != DEFAULT_LANGUAGE) variable = readVariable(DEFAULT_LANGUAGE, name);
        if (variable == null) return null;
        language.variables.put(name, variable);
        return variable;
    }

    private static MessageObject readVariable(SupportedLanguage language, String name) {
        if (!language.isInstalled()) return null;
        ConfigSection variables = language.getAdapter().getConfig().getSection("variables");
        String text = variables == null ? null : variables.getString(name);
        return text == null ? null : compile(text, "variables." + name);
    }

    private static MessageProvider readEntry(SupportedLanguage language, String[] path) {
        if (!language.isInstalled()) return null;
        ConfigSection section = language.getAdapter().getConfig();
        for (int i = 0; i < path.length - 1 && section != null; i++) section = section.getSection(path[i]);
        if (section == null) return null;

        String key = path[path.length - 1];
        String name = String.join(".", path);
        ConfigSection entry = section.getSection(key);
        if (entry == null) {
            MessageObject message = readMessage(section, key, name);
            return message == null ? null : new MessageProvider(message, null);
        }
        if (entry.getKeys().contains("message")) {
            MessageObject message = entry.getSection("message") == null ? readMessage(entry, "message", name)
                    : readConditions(entry.getSection("message"), name);
            return message == null ? null : new MessageProvider(message, entry.getString("sound"));
        }
        return new MessageProvider(readConditions(entry, name), null);
    }

    /**
     * A text, or a list of lines joined by line breaks; null when the key is not set.
     */
    private static MessageObject readMessage(ConfigSection section, String key, String name) {
        Node node = section.getNode(key);
        if (node == null) return null;
        String text = node instanceof SequenceNode ? String.join("\n", section.getStringList(key)) : section.getString(key);
        return text == null ? null : compile(text, name);
    }

    private static MessageObject readConditions(ConfigSection section, String name) {
        List<Pair<LogicalOperand, MessageObject>> branches = new ArrayList<>();
        for (String condition : section.getKeys()) {
            MessageObject message = readMessage(section, condition, name + '.' + condition);
            LogicalOperand operand = condition.equals("else") ? null : ConditionalCompiler.compile(condition).evaluate();
            branches.add(Pair.of(operand, message == null ? MessageObject.EMPTY : message));
        }
        List<MessagePiece> pieces = new ArrayList<>(1);
        pieces.add(new MessagePiece.Conditional(new ConditionalMessageContainer(branches)));
        return new MessageObject(pieces);
    }

    private static MessageObject compile(String text, String entry) {
        MessageCompilerSettings settings = MessageCompiler.defaultSettingsWithErrorHandler(
                compiler -> KLogger.warn("While parsing language entry '" + entry + "':\n" + compiler.joinExceptions()));
        return MessageCompiler.compile(text, settings);
    }
}

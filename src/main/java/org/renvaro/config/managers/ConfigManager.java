package org.renvaro.config.managers;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.renvaro.config.KingdomsConfig;
import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.config.ConfigSection;
import org.renvaro.utils.config.adapters.YamlContainer;
import org.renvaro.utils.config.adapters.YamlWithDefaults;

/**
 * The config files of the plug-in: loading at start, reloading, the globals file (state the
 * plug-in keeps for itself) and the schema warnings of the style files.
 */
public final class ConfigManager {
    private static final YamlWithDefaults GLOBALS = new YamlWithDefaults("globals.yml");

    private ConfigManager() {
    }

    /**
     * The start entry point: writes the missing config files from the bundled ones and reads them all
     * (LanguageManager.init then runs the config migrations not run yet). Call it before anything reads an option.
     */
    public static void init() {
        // No globals file means a fresh install: its configs are the fresh ones of this version.
        boolean fresh = !GLOBALS.getFile().exists();
        GLOBALS.load();
        if (fresh) {
            getGlobals().createSection("config-migration").set("last-fresh-version", Kingdoms.get().getDescription().getVersion());
            GLOBALS.saveConfig();
        }

        for (YamlContainer config : getConfigs()) config.load();
    }

    /**
     * Reads every config file again (missing ones are written from the bundled ones first).
     */
    public static void reload() {
        GLOBALS.reload();
        for (YamlContainer config : getConfigs()) config.reload();
    }

    public static ConfigSection getGlobals() {
        return GLOBALS.getConfig();
    }

    public static YamlContainer getGlobalsAdapter() {
        return GLOBALS;
    }

    /**
     * Every main config file (not the globals, language or GUI files).
     */
    public static Collection<YamlContainer> getConfigs() {
        List<YamlContainer> configs = Arrays.asList(
                KingdomsConfig.MAIN,
                KingdomsConfig.STRUCTURES,
                KingdomsConfig.CHAT,
                KingdomsConfig.INVASIONS,
                KingdomsConfig.CHAMPION_UPGRADES
        );
        return Collections.unmodifiableList(configs);
    }

    /**
     * Logs the faults that a schema check found in a file, one line each.
     */
    public static void warnAboutValidation(String displayPath, List<String> errors) {
        if (errors.isEmpty()) return;
        KLogger.warn("Found " + errors.size() + " problem(s) in " + displayPath + ':');
        for (String error : errors) KLogger.warn("  " + displayPath + ": " + error);
    }
}

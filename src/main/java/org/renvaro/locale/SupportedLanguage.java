package org.renvaro.locale;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.provider.MessageProvider;
import org.renvaro.main.KLogger;
import org.renvaro.utils.config.adapters.YamlContainer;
import org.renvaro.utils.config.adapters.YamlResource;

/**
 * The language packs. A pack lives in the data folder under languages/&lt;name&gt;/: its messages
 * in messages.yml, its GUI files under guis/ (e.g. guis/structures/nexus/nexus.yml) and the
 * commit it was downloaded at in .commit. English ships in the plug-in and is written to the data
 * folder on first start; the others are downloaded (LanguagePackDownloader).
 */
public enum SupportedLanguage {
    EN("English"),
    DE("Deutsch"),
    ES("Español"),
    FR("Français"),
    PT("Português"),
    RU("Русский"),
    ZH("中文");

    public static final SupportedLanguage[] VALUES = values();
    static final String MESSAGES_FILE = "messages.yml";
    static final String COMMIT_FILE = ".commit";

    private final String lowerCaseName = name().toLowerCase(Locale.ENGLISH);
    private final String nativeName;
    private volatile YamlContainer adapter;
    private final Map<String, GUIFile> guis = new ConcurrentHashMap<>();
    final Map<String, MessageProvider> entries = new ConcurrentHashMap<>();
    final Map<String, MessageObject> variables = new ConcurrentHashMap<>();

    SupportedLanguage(String nativeName) {
        this.nativeName = nativeName;
    }

    public static Collection<SupportedLanguage> getInstalled() {
        List<SupportedLanguage> installed = new ArrayList<>();
        for (SupportedLanguage language : VALUES) if (language.isInstalled()) installed.add(language);
        return installed;
    }

    public String getLowerCaseName() {
        return lowerCaseName;
    }

    public String getNativeName() {
        return nativeName;
    }

    public boolean isInstalled() {
        return adapter != null;
    }

    /**
     * The folder of this pack in the data folder.
     */
    public Path getFolder() {
        return LanguageManager.LANG_FOLDER.resolve(lowerCaseName);
    }

    /**
     * The commit of the language-pack repository this pack was downloaded at; null for a pack
     * that was not downloaded.
     */
    public String getInstalledCommitSHA() {
        Path file = getFolder().resolve(COMMIT_FILE);
        if (!Files.isRegularFile(file)) return null;
        try {
            return Files.readString(file, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            KLogger.warn("Could not read " + file + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * The messages file; null when the pack is not installed.
     */
    public YamlContainer getAdapter() {
        return adapter;
    }

    /**
     * The GUI files loaded so far, by GUI path.
     */
    public Map<String, GUIFile> getGuis() {
        return Collections.unmodifiableMap(guis);
    }

    /**
     * The GUI file of this language, else of the default language.
     *
     * @param required warn when neither has it.
     */
    public GUIFile getGUIOrDefault(String guiPath, boolean required) {
        GUIFile gui = getGUI(guiPath);
        SupportedLanguage defaultLanguage = LanguageManager.getDefaultLanguage();
        if (gui == null && this != defaultLanguage) gui = defaultLanguage.getGUI(guiPath);
        if (gui == null && required) KLogger.warn("Missing GUI file '" + guiPath + "' in the " + this + " language pack");
        return gui;
    }

    /**
     * Loads the GUI file from the pack, writing the shipped file to the data folder first if it
     * is not there.
     */
    private GUIFile getGUI(String guiPath) {
        if (!isInstalled()) return null;
        GUIFile gui = guis.get(guiPath);
        if (gui != null) return gui;

        synchronized (guis) {
            gui = guis.get(guiPath);
            if (gui != null) return gui;
            String relative = "guis/" + guiPath + ".yml";
            if (!copyResource(relative) && !Files.isRegularFile(getFolder().resolve(relative))) return null;
            gui = loadGUI(guiPath, relative);
            guis.put(guiPath, gui);
            return gui;
        }
    }

    private GUIFile loadGUI(String guiPath, String relative) {
        return new GUIFile(this, guiPath, new YamlResource(getFolder().resolve(relative).toFile(), resourcePath(relative)).load());
    }

    private String resourcePath(String relative) {
        return "languages/" + lowerCaseName + '/' + relative;
    }

    /**
     * Writes the file shipped in the plug-in to the data folder unless it is there already.
     *
     * @return false when the plug-in ships no such file.
     */
    boolean copyResource(String relative) {
        Path target = getFolder().resolve(relative);
        try (InputStream in = SupportedLanguage.class.getClassLoader().getResourceAsStream(resourcePath(relative))) {
            if (in == null) return false;
            if (Files.exists(target)) return true;
            Files.createDirectories(target.getParent());
            Files.copy(in, target);
            return true;
        } catch (IOException e) {
            KLogger.error("Could not write " + target + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * (Re)reads the pack from the data folder. A downloaded pack counts as installed only once
     * its commit is recorded, i.e. after a complete download.
     */
    void load() {
        unload();
        copyResource(MESSAGES_FILE);
        Path messages = getFolder().resolve(MESSAGES_FILE);
        if (!Files.isRegularFile(messages)) return;
        if (this != LanguageManager.getDefaultLanguage() && getInstalledCommitSHA() == null) return;
        adapter = new YamlResource(messages.toFile(), resourcePath(MESSAGES_FILE)).load();

        Path guiFolder = getFolder().resolve("guis");
        if (!Files.isDirectory(guiFolder)) return;
        try (Stream<Path> files = Files.walk(guiFolder)) {
            files.filter(file -> file.toString().endsWith(".yml")).forEach(file -> {
                String relative = guiFolder.relativize(file).toString().replace('\\', '/');
                String guiPath = relative.substring(0, relative.length() - ".yml".length());
                guis.put(guiPath, loadGUI(guiPath, "guis/" + relative));
            });
        } catch (IOException e) {
            KLogger.error("Could not read the GUI files of the " + this + " language pack: " + e.getMessage());
        }
    }

    void unload() {
        adapter = null;
        guis.clear();
        entries.clear();
        variables.clear();
    }
}

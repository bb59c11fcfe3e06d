package org.renvaro.locale;

import org.renvaro.utils.config.adapters.YamlContainer;

/**
 * The GUI definition file of one GUI in one language, e.g. "structures/nexus/nexus" read from
 * languages/en/guis/structures/nexus/nexus.yml.
 */
public final class GUIFile {
    private final SupportedLanguage language;
    private final String path;
    private final YamlContainer config;

    GUIFile(SupportedLanguage language, String path, YamlContainer config) {
        this.language = language;
        this.path = path;
        this.config = config;
    }

    public SupportedLanguage getLanguage() {
        return language;
    }

    public String getPath() {
        return path;
    }

    public YamlContainer getConfig() {
        return config;
    }
}

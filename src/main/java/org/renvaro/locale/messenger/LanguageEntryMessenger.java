package org.renvaro.locale.messenger;

import org.renvaro.locale.LanguageManager;
import org.renvaro.locale.SupportedLanguage;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.provider.MessageProvider;

/**
 * The language entry at a path of the language file, e.g. ("tips", "disable-crops-physics").
 * A missing entry shows its path.
 */
public final class LanguageEntryMessenger implements Messenger {
    private final String[] path;

    public LanguageEntryMessenger(String... path) {
        this.path = path;
    }

    public String[] getPath() {
        return path;
    }

    @Override
    public MessageProvider getProvider(SupportedLanguage language) {
        return LanguageManager.getEntry(language, path, null);
    }

    @Override
    public MessageObject getMessageObject(SupportedLanguage language) {
        return getProvider(language).getMessage();
    }

    @Override
    public String toString() {
        return String.join(".", path);
    }
}

package org.renvaro.gui;

import org.renvaro.commands.CommandContext;
import org.renvaro.locale.LanguageManager;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * The GUIs that "/k gui" opens by path, and where the GUI definition files are.
 */
public final class GUIConfig {
    private static final Map<String, Function<CommandContext, InteractiveGUI>> INDEPENDENT_GUIS = new HashMap<>();

    private GUIConfig() {}

    public static void registerIndependentGUI(KingdomsGUI gui, Function<CommandContext, InteractiveGUI> opener) {
        INDEPENDENT_GUIS.put(gui.getGUIPath(), opener);
    }

    public static Map<String, Function<CommandContext, InteractiveGUI>> getIndependentGuis() {
        return INDEPENDENT_GUIS;
    }

    /**
     * The GUI definition files of the default language.
     */
    public static Path getFolder() {
        return LanguageManager.getDefaultLanguage().getFolder().resolve("guis");
    }
}

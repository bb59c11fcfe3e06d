package org.renvaro.gui;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.geysermc.floodgate.api.FloodgateApi;
import org.renvaro.gui.objects.GUIObject;
import org.renvaro.locale.GUIFile;
import org.renvaro.locale.LanguageManager;
import org.renvaro.locale.SupportedLanguage;
import org.renvaro.locale.provider.MessageBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Prepares a GUI for a player from the definition file of the player's language (else the default language): a
 * chest inventory, or a form for a Bedrock player when the definition has one. Null when the file is missing.
 */
public final class GUIAccessor {
    private static final Map<GUIFile, GUIObject> PARSED = Collections.synchronizedMap(new WeakHashMap<>());

    private GUIAccessor() {}

    public static InteractiveGUI prepare(Player player, KingdomsGUI gui) {
        return prepare(player, gui.getGUIPath());
    }

    public static InteractiveGUI prepare(Player player, String path) {
        return prepare(player, path, new MessageBuilder().withContext(player));
    }

    public static InteractiveGUI prepare(Player player, KingdomsGUI gui, MessageBuilder settings) {
        return prepare(player, gui.getGUIPath(), settings);
    }

    public static InteractiveGUI prepare(Player player, String path, MessageBuilder settings) {
        return prepare(player, path, false, settings);
    }

    public static InteractiveGUI prepare(Player player, OfflinePlayer placeholderContext, String path, Object... edits) {
        return prepare(player, path, new MessageBuilder().withContext(placeholderContext).raws(edits));
    }

    public static InteractiveGUI prepare(Player player, String path, boolean optional, MessageBuilder settings) {
        return prepare(player, path, optional, settings, false);
    }

    /**
     * @param optional         a missing definition is not warned about.
     * @param inventoryGUIOnly a chest inventory even for Bedrock players.
     */
    public static InteractiveGUI prepare(Player player, String path, boolean optional, MessageBuilder settings, boolean inventoryGUIOnly) {
        SupportedLanguage language = LanguageManager.localeOf(player);
        GUIFile file = language.getGUIOrDefault(path, !optional);
        if (file == null) return null;
        GUIObject gui = PARSED.computeIfAbsent(file, f -> new GUIObject(path, f.getConfig().getConfig()));
        settings.setLanguage(language);
        if (!inventoryGUIOnly && gui.hasForm() && isBedrockPlayer(player)) {
            return new FormInteractiveGUI(gui, player, file.getConfig().getConfig(), settings);
        }
        return new InventoryInteractiveGUI(gui, player, file.getConfig().getConfig(), settings);
    }

    private static boolean isBedrockPlayer(Player player) {
        return Bukkit.getPluginManager().isPluginEnabled("floodgate") && FloodgateApi.getInstance().isFloodgatePlayer(player.getUniqueId());
    }
}

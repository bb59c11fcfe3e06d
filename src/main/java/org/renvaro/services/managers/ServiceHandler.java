package org.renvaro.services.managers;

import java.util.function.Supplier;

import fr.xephi.authme.api.v3.AuthMeApi;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.locale.MessageHandler;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.main.KLogger;
import org.renvaro.services.ServiceVault;
import org.renvaro.services.placeholders.ServiceMVdWPlaceholder;
import org.renvaro.services.placeholders.ServicePlaceholderAPI;

/**
 * The optional services other plug-ins offer. A service whose plug-in is not enabled answers as
 * absent: no economy, nobody vanished, everyone authenticated, no regions, nothing relayed.
 */
public final class ServiceHandler {
    private ServiceHandler() {
    }

    /**
     * Registers the placeholders with the placeholder plug-ins that are enabled and reports the
     * services found. Called once at start, after the other plug-ins are enabled.
     */
    public static void init() {
        if (isEnabled("PlaceholderAPI")) new ServicePlaceholderAPI().enable();
        if (isEnabled("MVdWPlaceholderAPI")) new ServiceMVdWPlaceholder().enable();
        KLogger.info(bankServiceAvailable() ? "Economy service found (Vault)" : "No economy service (Vault) found: bank features are off");
    }

    private static boolean isEnabled(String plugin) {
        return Bukkit.getPluginManager().isPluginEnabled(plugin);
    }

    public static boolean bankServiceAvailable() {
        return ServiceVault.isAvailable();
    }

    /**
     * @return true when there is no economy; the sender has been told.
     */
    public static boolean bankServiceNotAvailable(CommandSender sender) {
        if (bankServiceAvailable()) return false;
        MessageHandler.sendPluginMessage(sender, "&cThis needs an economy: Vault with an economy plugin is not installed.");
        return true;
    }

    /**
     * Vanish plug-ins mark vanished players with the "vanished" metadata.
     */
    public static boolean isVanished(Player player) {
        for (MetadataValue value : player.getMetadata("vanished")) {
            if (value.asBoolean()) return true;
        }
        return false;
    }

    /**
     * Whether the player has logged in with the authentication plug-in (AuthMe); true without one.
     */
    public static boolean isAuthenticated(Player player) {
        if (!isEnabled("AuthMe")) return true;
        return AuthMeApi.getInstance().isAuthenticated(player);
    }

    /**
     * Whether a region of a region plug-in covers the chunk. No region plug-in is bridged, so no
     * chunk is in a region.
     */
    public static boolean isInRegion(SimpleChunkLocation chunk) {
        return false;
    }

    /**
     * Relays a global channel message to the chat relay plug-in. No chat relay plug-in is bridged.
     */
    public static void sendGlobalMessage(Player sender, String message) {
    }

    /**
     * Logs a private (kingdom, nation...) channel message with the chat relay plug-in. No chat relay
     * plug-in is bridged.
     */
    public static void logPrivateMessage(Player sender, String message) {
    }

    /**
     * Announces through the chat relay plug-in when the option's "enabled" is on. No chat relay
     * plug-in is bridged.
     */
    public static void announce(KingdomsConfig.Chat option, Supplier<MessageBuilder> context) {
    }
}

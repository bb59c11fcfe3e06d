package org.renvaro.services.managers;

import java.util.function.Supplier;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import fr.xephi.authme.api.v3.AuthMeApi;
import github.scarsz.discordsrv.DiscordSRV;
import github.scarsz.discordsrv.dependencies.jda.api.entities.TextChannel;
import github.scarsz.discordsrv.util.DiscordUtil;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;
import org.renvaro.config.KeyedConfigAccessor;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.MessageHandler;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.main.KLogger;
import org.renvaro.services.ServiceVault;
import org.renvaro.services.placeholders.ServiceMVdWPlaceholder;
import org.renvaro.services.placeholders.ServicePlaceholderAPI;

/**
 * The optional services other plug-ins offer: economy (Vault), placeholders (PlaceholderAPI,
 * MVdWPlaceholderAPI), vanish, authentication (AuthMe), regions (WorldGuard) and the chat relay
 * (DiscordSRV). A service whose plug-in is not enabled answers as absent: no economy, nobody
 * vanished, everyone authenticated, no regions, nothing relayed.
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
            if (Boolean.TRUE.equals(value.value())) return true;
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
     * Whether a WorldGuard region overlaps the chunk (any height); false without WorldGuard.
     */
    public static boolean isInRegion(SimpleChunkLocation chunk) {
        if (!isEnabled("WorldGuard")) return false;
        World world = Bukkit.getWorld(chunk.getWorld());
        return world != null && Regions.overlaps(world, chunk.getX(), chunk.getZ());
    }

    /**
     * Relays a global channel message to the chat relay plug-in (DiscordSRV) as chat of its
     * "global" channel.
     */
    public static void sendGlobalMessage(Player sender, String message) {
        if (!isEnabled("DiscordSRV")) return;
        DiscordSRV.getPlugin().processChatMessage(sender, message, "global", false);
    }

    /**
     * Logs a message of a private (kingdom, nation...) channel in the chat relay plug-in's console
     * channel.
     */
    public static void logPrivateMessage(Player sender, String message) {
        if (!isEnabled("DiscordSRV")) return;
        DiscordUtil.sendMessage(DiscordSRV.getPlugin().getConsoleChannel(), "[" + sender.getName() + "] " + message);
    }

    /**
     * Sends the announcement of the option, without colours, to the chat relay plug-in's channel
     * named by the option's "channel" when its "enabled" is on.
     */
    public static void announce(KingdomsConfig.Chat option, Supplier<MessageBuilder> context) {
        if (!isEnabled("DiscordSRV")) return;
        KeyedConfigAccessor settings = option.getManager();
        if (!settings.withProperty("enabled").getBoolean()) return;
        Messenger message = switch (option) {
            case DISCORDSRV_ANNOUNCEMENTS_INVASION_START -> KingdomsLang.COMMAND_INVADE_ANNOUNCEMENT;
            default -> throw new IllegalArgumentException("Not an announcement: " + option);
        };
        TextChannel channel = DiscordSRV.getPlugin().getDestinationTextChannelForGameChannelName(settings.withProperty("channel").getString());
        DiscordUtil.sendMessage(channel, message.parse(context.get().ignoreColors()));
    }

    /**
     * Kept apart so that WorldGuard's classes are only loaded when it is installed.
     */
    private static final class Regions {
        static boolean overlaps(World world, int chunkX, int chunkZ) {
            RegionManager regions = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(world));
            if (regions == null) return false;
            ProtectedRegion area = new ProtectedCuboidRegion("kingdoms_chunk",
                    BlockVector3.at(chunkX << 4, world.getMinHeight(), chunkZ << 4),
                    BlockVector3.at((chunkX << 4) + 15, world.getMaxHeight(), (chunkZ << 4) + 15));
            return regions.getApplicableRegions(area).size() > 0;
        }
    }
}

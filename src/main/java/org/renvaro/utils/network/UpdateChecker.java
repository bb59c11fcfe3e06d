/*
 * Checks a remote endpoint for the plugin's latest published version, compares it with the running
 * version, and reports the result to the console and to joining players with the updates
 * permission. All state sits in static fields. checkForUpdates fills latestVersion and
 * updateAvailable, and updateText, getJarName, getDownloadPath and both download methods read
 * latestVersion, so they give meaningful results only after a check has finished. Constructing an
 * instance does this whole sequence when updates.check is enabled: it runs the check, prints the
 * result, optionally downloads the new jar to the configured path, schedules addon and language
 * pack checks, and registers the join listener.
 */
package org.renvaro.utils.network;

import com.google.common.base.Strings;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.bukkit.Bukkit;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.renvaro.commands.admin.CommandAdminAddons;
import org.renvaro.commands.admin.CommandAdminLanguagePack;
import org.renvaro.config.KingdomsConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.renvaro.locale.MessageHandler;
import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.string.StringUtils;

public final class UpdateChecker implements Listener {
    private static final Kingdoms plugin = Kingdoms.get();
    private static final String currentVersion = plugin.getDescription().getVersion();
    /**
     * Holds the status of the last request made by either fetch method; it stays 0 until a request
     * gets a response.
     */
    private static int lastHttpResponseCode;
    /**
     * Null until a check completes, and also null after a failed fetch, because both fetch methods
     * return null on error.
     */
    private static String latestVersion;
    private static boolean updateAvailable;

    /**
     * Splits a version string into numeric components: digits are copied into a shared buffer,
     * dots end a component, and every other character is skipped. For example, "v2.5.1" gives [2,
     * 5, 1] and "1..2" gives null. A positive goal stops parsing once that many components are
     * collected.
     */
    private static List<Integer> parseVersionNumbers(String version, int goal) {
        final char[] numbers = new char[version.length()];
        int index = 0;
        int start = 0;

        List<Integer> versions = new ArrayList<>(10);

        for (int i = 0, l = version.length(); i < l; i++) {
            char ch = version.charAt(i);

            if (ch == '.') {
                // A dot with no digits since the previous separator, such as a leading dot or two
                // dots in a row, makes the whole version unparseable.
                if (start >= index) return null;
                versions.add(parseDigits(numbers, start, index));
                // A goal of 0 never matches, because the list has at least one entry at this
                // point, so 0 means parse every component.
                if (goal == versions.size()) return versions;

                // Skipping one buffer slot per dot keeps index within the buffer length, since
                // each character advances it at most once.
                index++;
                start = index;
            }

            if (ch >= '0' && ch <= '9') {
                numbers[index++] = ch;
            }
        }

        // A trailing dot also lands here with an empty range, so "2.5." becomes [2, 5, 0].
        if (index != 0) {
            versions.add(parseDigits(numbers, start, index));
        }

        return versions.isEmpty() ? null : versions;
    }

    /**
     * Builds the decimal value of the buffer range [start, end) one digit at a time, so '4','2'
     * gives 42 and an empty range gives 0.
     */
    private static int parseDigits(char[] numbers, int start, int end) {
        int value = 0;
        for (int i = start; i < end; i++) {
            value = value * 10 + (numbers[i] - '0');
        }

        return value;
    }

    public static String getCurrentVersion() {
        return currentVersion;
    }

    public static int getLastHttpResponseCode() {
        return lastHttpResponseCode;
    }

    public static CompletableFuture<Void> checkForUpdates() {
        // The fetched version, possibly null after a failure, is stored first; isHigher returns
        // false for null or empty, so a failed fetch never flags an update.
        return fetchLatestVersion().thenAcceptAsync(version -> {
            latestVersion = version;
            updateAvailable = isHigher(currentVersion, version);
        }).exceptionally(ex -> {
            ex.printStackTrace();
            return null;
        });
    }

    public static boolean canUpdate() {
        return updateAvailable;
    }

    public static String getLatestVersion() {
        return latestVersion;
    }

    /**
     * Prints nothing when checks are disabled or no version was fetched; otherwise it prints the
     * update notice or a no-update line from an async task.
     */
    public static void sendUpdates() {
        if (!KingdomsConfig.MAIN.getConfig().getBoolean("updates", "check")) return;

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            if (updateAvailable) {
                sendConsoleMessage(updateText());
            } else if (latestVersion != null) {
                sendConsoleMessage("&2No update found &7- &8(&6v" + currentVersion + "&8)");
            }
        });
    }

    @EventHandler
    public static void onJoinNotify(PlayerJoinEvent e) {
        Player player = e.getPlayer();
        // The required permission is the plugin name followed by ".updates"; the addon and
        // language pack notices below don't depend on updates.check.
        if (!player.hasPermission(plugin.getName() + ".updates")) return;

        if (updateAvailable && KingdomsConfig.MAIN.getConfig().getBoolean("updates", "check")) {
            MessageHandler.sendPluginMessage(player, updateText());
        }

        CommandAdminLanguagePack.notifyAboutUpdates(player);
        CommandAdminAddons.notifyAboutUpdates(player);
    }

    private static void sendConsoleMessage(@NotNull String message) {
        ConsoleCommandSender sender = Bukkit.getConsoleSender();
        MessageHandler.sendPluginMessage(sender, message);
    }

    /**
     * Built from the current static state, so latestVersion shows as "null" if this is called
     * before a successful check.
     */
    public static String updateText() {
        return "&8-=-=-=-=-=-=-=-=-=-=-=-=-\n" +
                "&2There is an update available!\n" +
                "Current Version&8: &6v" + currentVersion + '\n' +
                "&2Latest Version&8: &6v" + latestVersion + '\n' +
                "&8-=-=-=-=-=-=-=-=-=-=-=-=-";
    }

    @NotNull
    public static CompletableFuture<String> fetchLatestVersionLegacy() {
        return Kingdoms.taskScheduler().supplyFuture(() -> {
            try {
                URL url = new URL(System.getProperty("kingdoms.updates.url", "https://api.spigotmc.org/simple/0.1/index.php?action=getResource&id=77670"));
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setConnectTimeout(2000);
                con.setReadTimeout(2000);
                con.setDoOutput(true);

                sendConsoleMessage("&2Checking for updates...");

                lastHttpResponseCode = con.getResponseCode();

                // A non-200 status makes this read the error stream instead, so the returned text
                // can be the server's error body rather than a version.
                try (InputStream inputStream = (lastHttpResponseCode == 200 ? con.getInputStream() : con.getErrorStream())) {
                    String inputLine;
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.ISO_8859_1))) {
                        inputLine = br.lines().collect(Collectors.joining(" "));
                    }

                    return (inputLine.isEmpty() ? null : inputLine);
                }
            } catch (Throwable e) {
                sendConsoleMessage("&cFailed to check for updates&8: &e" + e.getMessage() + " (internet connection problems?)");
                // Any failure, including the connection or the stream, is reported and turned into
                // a null result, so the exceptionally stage only sees errors raised outside this
                // try.
                if (KingdomsConfig.MAIN.getConfig().getBoolean("debug")) e.printStackTrace();
                return null;
            }
        }).exceptionally(err -> {
            err.printStackTrace();
            return null;
        });
    }

    /**
     * Expects a JSON object with a current_version string field and returns its value. Network
     * errors, a missing field, or an HTTP error status are all reported to the console and turned
     * into null.
     */
    public static CompletableFuture<String> fetchLatestVersion() {
        return Kingdoms.taskScheduler().supplyFuture(() -> {
            try {
                sendConsoleMessage("&2Checking for updates...");

                URL url = new URL(System.getProperty("kingdoms.updates.url", "https://api.spigotmc.org/simple/0.1/index.php?action=getResource&id=77670"));
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.addRequestProperty("User-Agent", "KingdomsX-Update-Checker");
                con.setConnectTimeout(2000);
                con.setReadTimeout(2000);
                con.setDoOutput(true);

                lastHttpResponseCode = con.getResponseCode();

                // For an HTTP error status, getInputStream throws before any parsing, which the
                // catch below turns into a null result.
                JsonReader reader = new JsonReader(new InputStreamReader(con.getInputStream()));
                JsonElement element = new JsonParser().parse(reader);
                return element.getAsJsonObject().get("current_version").getAsString();
            } catch (Throwable e) {
                sendConsoleMessage("&cFailed to check for updates&8: &e" + e.getMessage() + " (internet connection problems?)");
                if (KLogger.isDebugging()) e.printStackTrace();
                return null;
            }
        }).exceptionally(err -> {
            err.printStackTrace();
            return null;
        });
    }

    /**
     * Saves the download into the plugin's data folder as "<plugin name>-<latestVersion>.jar". IO
     * errors are printed and the future still completes normally.
     */
    public static CompletableFuture<Void> downloadUpdate() {
        return Kingdoms.taskScheduler().runFuture(() -> {
            URL website;
            try {
                website = new URL("https://api.spiget.org/v2/resources/77670/download/");
                ReadableByteChannel rbc = Channels.newChannel(website.openStream());
                FileOutputStream fos = new FileOutputStream(new File(plugin.getDataFolder(), plugin.getName() + '-' + latestVersion + ".jar"));
                FileChannel fc = fos.getChannel();
                fc.transferFrom(rbc, 0, Long.MAX_VALUE);
                fos.flush();

                rbc.close();
                fc.close();

                sendConsoleMessage("&2Successfully downloaded the plugin. Check the plugin folder.");
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Returns true only when newVersion is strictly higher. It compares components left to right,
     * and when all shared components are equal the longer version wins. Throws
     * IllegalArgumentException if either string has no parseable numbers.
     */
    public static boolean isHigher(String currentVersion, @Nullable String newVersion) {
        if (Strings.isNullOrEmpty(newVersion)) return false;
        if (currentVersion.equalsIgnoreCase(newVersion)) return false;

        List<Integer> currentComps = parseVersionNumbers(currentVersion, 0);
        if (currentComps == null || currentComps.isEmpty()) {
            throw new IllegalArgumentException("Cannot parse numbers of version '" + currentVersion + "' compared to: " + newVersion);
        }

        List<Integer> newComps = parseVersionNumbers(newVersion, currentComps.size() + 1);
        if (newComps == null) {
            throw new IllegalArgumentException("Unknown newer version: " + newVersion);
        }

        int maxComps = Math.max(currentComps.size(), newComps.size());
        int minComps = Math.min(currentComps.size(), newComps.size());
        boolean compsUnequalLength = maxComps != minComps;

        // If the new version is the same but longer.
        // For example: 2.5.0 is newer than 2.5 (assuming everything else is the same).
        for (int i = 0; i < maxComps; i++) {
            //noinspection ConstantConditions
            if (compsUnequalLength && i == minComps) return maxComps == newComps.size();
            int current = currentComps.get(i);
            int newer = newComps.get(i);

            if (newer != current) {
                return newer > current;
            }
        }

        // Reached when the components match exactly but the strings differ, for example "v1.2"
        // against "1.2", which both parse to [1, 2].
        return false;
    }

    public static String getJarName() {
        // Lowercasing with Locale.ENGLISH keeps the name independent of the server's default
        // locale.
        return plugin.getName().toLowerCase(Locale.ENGLISH) + '-' + latestVersion + ".jar";
    }

    /**
     * Returns null when updates.path is unset or empty. Otherwise it resolves the substituted path
     * against the data folder, so an absolute configured path replaces the folder entirely.
     */
    public static Path getDownloadPath() {
        String path = KingdomsConfig.MAIN.getConfig().getString("updates.path");
        if (Strings.isNullOrEmpty(path)) return null;

        // The latest_version placeholder is substituted before version because the text "version"
        // also occurs inside "latest_version".
        String pathReplaced = StringUtils.replace(StringUtils.replace(path, "latest_version", latestVersion), "version", currentVersion);
        return plugin.getDataFolder().toPath().resolve(pathReplaced);
    }

    public static CompletableFuture<Void> downloadRepositoryToConfiguredPath() {
        Path path = getDownloadPath();
        // With no configured path there is nothing to download, so a future that is already
        // complete keeps the return type uniform for callers.
        if (path == null) return CompletableFuture.completedFuture(null);
        return downloadRepository(path);
    }

    @Nonnull
    public static CompletableFuture<Void> downloadRepository(Path path) {
        return Kingdoms.taskScheduler().runFuture(() -> {
            try {
                // The URL is the base, then latestVersion, a slash and getJarName(). The base can
                // be overridden with the kingdoms.updates.download.url system property.
                URL url = new URL(System.getProperty("kingdoms.updates.download.url", "https://repo1.maven.org/maven2/com/github/examplevendor/kingdoms/") + latestVersion + '/' + getJarName());
                ReadableByteChannel input = Channels.newChannel(url.openStream());

                Files.createDirectories(path.getParent());
                // TRUNCATE_EXISTING makes a download replace any older file at the same path
                // rather than leave stale bytes past the new end.
                FileChannel output = FileChannel.open(path, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
                output.transferFrom(input, 0, Integer.MAX_VALUE);

                output.close();
                input.close();
                sendConsoleMessage("&2Successfully downloaded the plugin to&8: &6" + path.toAbsolutePath());
            } catch (IOException e) {
                sendConsoleMessage("&4Failed to download the plugin&8:");
                // HttpURLConnection reports a missing resource as FileNotFoundException, so that
                // case is shown as the version not being in the repository.
                if (e instanceof FileNotFoundException) {
                    sendConsoleMessage("&cCannot find the version &e" + latestVersion + " &cin the repository.");
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    public UpdateChecker() {
        if (KingdomsConfig.MAIN.getConfig().getBoolean("updates", "check")) {
            // The download runs only after sendUpdates has been scheduled, and only when the
            // fetched version was higher and updates.download is enabled.
            checkForUpdates()
                    .thenAcceptAsync((result) -> {
                        sendUpdates();

                        if (updateAvailable && KingdomsConfig.MAIN.getConfig().getBoolean("updates", "download")) {
                            downloadRepositoryToConfiguredPath();
                        }
                    });

            // The addon and language pack checks run on their own ten-second timer, independent of
            // the plugin check finishing.
            Kingdoms.taskScheduler().asyncLater(Duration.ofSeconds(10), () -> {
                CommandAdminAddons.checkForUpdates();
                CommandAdminAddons.notifyAboutUpdates(Bukkit.getConsoleSender());
                CommandAdminLanguagePack.checkForUpdates();
                CommandAdminLanguagePack.notifyAboutUpdates(Bukkit.getConsoleSender());
            });
            // The join listener is registered only when checks are enabled, so the addon and
            // language pack join notices are skipped too when they are off.
            Bukkit.getPluginManager().registerEvents(this, plugin);
        }
    }
}

/*
 * Handles the updates command by asking the update checker for the newest release and telling the
 * sender whether one is available. Everything after the check waits for the check's future to
 * complete, and an optional first argument then selects a further action. With "force" and its
 * permission, a jar is downloaded into the plugin's data folder, the running plugin is unloaded,
 * and the downloaded jar is loaded and enabled in its place. With "download", when an update is
 * available and the sender holds its permission, the jar is written to the server's update folder.
 */
package org.renvaro.commands.general.misc;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsCommand;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.MessageHandler;
import org.renvaro.main.KLogger;
import org.renvaro.main.KingdomsPluginPermission;
import org.renvaro.utils.internal.PluginUnloader;
import org.renvaro.utils.network.UpdateChecker;

public class CommandUpdates extends KingdomsCommand {

    public CommandUpdates() {
        super("updates");
    }

    @Override
    public void execute(CommandContext context) {
        final String[] args = context.args;
        final CommandSender sender = context.getSender();

        // Only players get the progress line; the console sees just the result that follows.
        if (sender instanceof Player) MessageHandler.sendPluginMessage(sender, "&2Checking for updates...");
        // The result messages and any argument handling run in a task chained after the check's
        // future, so they never run before the check has finished.
        UpdateChecker.checkForUpdates().thenRunAsync(() -> {
            if (UpdateChecker.canUpdate())
                MessageHandler.sendPluginMessage(sender, UpdateChecker.updateText());
            else
                MessageHandler.sendPluginMessage(sender, "&2No updates found &8- &8(&6v" + UpdateChecker.getCurrentVersion() + "&8)");

            // With no argument the command ends after reporting, and a first argument other than
            // "force" or "download" is ignored the same way.
            if (args.length > 0) {
                    if (args[0].equalsIgnoreCase("force")) {
                        if (!context.hasPermission(KingdomsPluginPermission.COMMAND_UPDATES_FORCE, true)) {
                            KingdomsLang.COMMANDS_INSUFFICIENT_PERMISSION.sendMessage(sender);
                            return;
                        }

                        KLogger.warn("A force update has been requested. The plugin is vulnerable to data loss or unexpected errors.");
                        // The forced jar lands in the plugin's data folder under the name the
                        // update checker supplies, not in the update folder.
                        final Path path = plugin.getDataFolder().toPath().resolve(UpdateChecker.getJarName());
                        UpdateChecker.downloadRepository(path).thenAccept((v) -> {
                            try {
                                // The running plugin is unloaded before the new file is loaded and
                                // enabled; if loading throws, the stack trace is printed and no
                                // plugin is enabled.
                                PluginUnloader.unloadPlugin(CommandUpdates.plugin);
                                Plugin plugin = Bukkit.getPluginManager().loadPlugin(path.toFile());
                                Bukkit.getPluginManager().enablePlugin(plugin);
                            } catch (InvalidPluginException | InvalidDescriptionException ex) {
                                ex.printStackTrace();
                            }
                        });
            } else if (args[0].equalsIgnoreCase("download")) {
                // The download only goes ahead when the check reported a newer version; otherwise
                // nothing more is sent.
                if (UpdateChecker.canUpdate()) {
                    if (!context.hasPermission(KingdomsPluginPermission.COMMAND_UPDATES_DOWNLOAD, true)) {
                        KingdomsLang.COMMANDS_INSUFFICIENT_PERMISSION.sendMessage(sender);
                        return;
                    }

                    if (!UpdateChecker.canUpdate()) {
                        MessageHandler.sendMessage(sender, "&4The plugin is already up to date.");
                        return;
                    }

                    MessageHandler.sendMessage(sender, "&2Downloading version &6" + UpdateChecker.getLatestVersion());

                    // Jars placed in Bukkit's update folder replace the installed ones at the next
                    // server start, so this branch only stages the update.
                    final Path path = Bukkit.getUpdateFolderFile().toPath();
                    // Only the last directory is created; a failure is printed and the download is
                    // still attempted.
                    if (!Files.exists(path)) {
                        try {
                            Files.createDirectory(path);
                        } catch (IOException e) { e.printStackTrace(); }
                    }

                    // The confirmation is sent only after the download future completes normally.
                    UpdateChecker.downloadRepository(path.resolve(UpdateChecker.getJarName())).thenRun(() ->
                            MessageHandler.sendMessage(sender, "&2Downloaded the plugin to&8: &6" + path.toAbsolutePath()));
                }
            }

            }
        });
    }

    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandSender sender, @NonNull String[] args) {
        // Only "download" is suggested, and only for the first argument.
        if (args.length == 1) return Collections.singletonList("download");
        return emptyTab();
    }
}

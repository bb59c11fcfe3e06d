/*
 * Lists addon repositories in an inventory GUI where an admin can download, update or uninstall
 * addons, and builds a text notice of outdated installed addons. The command checks that the
 * sender is a player, then hands openGUI to an async task. openGUI refreshes repository info
 * through checkForUpdates, then fills one copy of the reusable "addons" option per repository with
 * version flags and click actions before opening the GUI. openGUI and notifyAboutUpdates both
 * match a repository to its installed addon by the repository path. The throttle timestamp
 * checkForUpdates uses lives in the companion, so all callers share it.
 */
package org.renvaro.commands.admin

import java.nio.file.Files
import java.time.Duration
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType
import org.renvaro.addons.Addon
import org.renvaro.addons.AddonRegistry
import org.renvaro.addons.AddonRepository
import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.config.KingdomsConfig
import org.renvaro.gui.GUIAccessor
import org.renvaro.gui.KingdomsGUI
import org.renvaro.gui.OptionHandler
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.provider.MessageBuilder
import org.renvaro.main.KLogger
import org.renvaro.main.Kingdoms
import org.renvaro.utils.network.UpdateChecker

class CommandAdminAddons(parent: KingdomsParentCommand) : KingdomsCommand("addons", parent) {

    override fun executeX(context: CommandContext): CommandResult {
        if (context.assertPlayer()) return CommandResult.FAILED

        val player = context.senderAsPlayer()
        // Indexing runs on an async task because checkForUpdates may query every repository, so
        // the command returns SUCCESS before the GUI opens.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, Runnable { openGuiAsync(context, player) })
        return CommandResult.SUCCESS
    }

    companion object {

        private fun openGuiAsync(context: CommandContext, player: Player) {
            openGUI(context, player)
        }

        /**
         * Time in milliseconds of the last update check in which every repository answered; its
         * initial zero makes the first call always query.
         */
        private var lastUpdateCheck: Long = 0

        /**
         * Returns true without querying when the last full success was under five minutes ago:
         * with the last check at 0 ms and now at 240000 ms, 240000 < 300000 and the cached info is
         * reused. Stops at the first repository that throws and returns false, leaving
         * lastUpdateCheck unchanged so the next call retries at once.
         */
        @JvmStatic
        fun checkForUpdates(): Boolean {
            val now = System.currentTimeMillis()
            if (now - lastUpdateCheck < Duration.ofMinutes(5).toMillis()) return true

            for (repository in AddonRepository.repositories.values) {
                try {
                    repository.updateInfo()
                } catch (ex: Throwable) {
                    KLogger.error("Failed to check for addon updates: "
                            + repository.getName() + " -> " + ex.message
                            + " (Internet connection problems?)")
                    if (KingdomsConfig.DEBUG.getBoolean()) ex.printStackTrace()
                    return false
                }
            }
            lastUpdateCheck = now
            return true
        }

        /**
         * Repositories with no installed addon are skipped, so only installed addons that
         * UpdateChecker.isHigher places behind their repository version are listed; with none,
         * nothing is sent.
         */
        @JvmStatic
        fun notifyAboutUpdates(sender: CommandSender) {
            val outdated: MutableList<Pair<AddonRepository, Addon>> = ArrayList<Pair<AddonRepository, Addon>>()
            for (repository in AddonRepository.repositories.values) {
                val addon: Addon = AddonRegistry.getAddon(repository.getPath()) ?: continue
                if (UpdateChecker.isHigher(addon.getDescription().getVersion(), repository.getVersion())) {
                    outdated.add(Pair<AddonRepository, Addon>(repository, addon))
                }
            }
            if (outdated.isEmpty()) return

            val isPlayer = sender is Player
            // Players get Unicode bullet and arrow glyphs while the console gets ASCII ones.
            val bullet = if (isPlayer) "\u25CF" else "|"
            val arrow = if (isPlayer) "\u279C" else "->"
            KingdomsLang.COMMAND_ADMIN_ADDONS_NOTIFICATION.sendMessage(sender, MessageBuilder().parse("update", outdated.joinToString("\n") { p: Pair<AddonRepository, Addon> ->
                val repo = p.first
                val addon = p.second
                val myVersion = Kingdoms.get().getDescription().getVersion()
                val supported = repo.getSupportedCoreVersion()
                // The note appears only when the supported core version compares against the
                // running plugin version the same way an outdated addon compares against its
                // repository version.
                val requiredVersionNote = if (supported != null && UpdateChecker.isHigher(myVersion, supported)) " {\$sep}({\$e}Required Kingdoms Version{\$sep}: {\$es}" + supported + "{\$sep})" else ""
                "  {\$sep}" + bullet + " {\$p}" + addon.getName() + " {\$s}v" + addon.getDescription().getVersion() + " {\$sep}" + arrow + " {\$s}v" + repo.getVersion() + requiredVersionNote
            }))
        }

        @JvmStatic
        fun openGUI(context: CommandContext, player: Player) {
            context.sendMessage(KingdomsLang.COMMAND_ADMIN_ADDONS_INDEXING)

            // The GUI is prepared before the update check, but on failure the method returns
            // without opening it.
            val gui = GUIAccessor.prepare(player, KingdomsGUI.ADDONS)
            if (!checkForUpdates()) {
                context.sendError(KingdomsLang.COMMAND_ADMIN_ADDONS_INDEXING_FAILED)
                return
            }

            val handler = gui.getReusableOption("addons")
            // Every repository row is built from this one reusable option, so a GUI without it
            // cannot be filled.
            if (handler == null) throw IllegalStateException("Addons option null for gui")

            val myVersion = Kingdoms.get().getDescription().getVersion()
            gui.settings.raw("current-core-version", myVersion)
            for (repo in AddonRepository.repositories.values) {
                val addon = AddonRegistry.getAddon(repo.getPath())
                // addonVersion is null when the addon is not installed, which keeps outdated false
                // for that repository.
                val addonVersion = if (addon == null) null else addon.getDescription()?.getVersion()
                val outdated = addonVersion != null && UpdateChecker.isHigher(addonVersion, repo.getVersion())
                val supported = repo.getSupportedCoreVersion()
                val outdatedCoreVersion = supported != null && UpdateChecker.isHigher(myVersion, supported)
                // waiting_to_restart marks a repository whose addon is not loaded but whose
                // download file already exists.
                val addonHandler = handler.setEdits("addon-name", repo.getName(),
                        "latest-version", repo.getVersion(),
                        "supported-core-version", supported,
                        "installed", addon != null,
                        "installed-version", addonVersion,
                        "outdated", outdated,
                        "outdated_core_version", outdatedCoreVersion,
                        "waiting_to_restart", addon == null && Files.exists(repo.getDownloadPath())
                            )
                addonHandler.settings.parse("description", repo.getDescription())

                // An outdated addon whose new file is already downloaded gets only the error, with
                // no click actions; continue also skips addonHandler.done().
                if (outdated && Files.exists(repo.getDownloadPath())) {
                    addonHandler.settings.raw("addon-file", repo.getDownloadPath())
                    addonHandler.sendError(KingdomsLang.COMMAND_ADMIN_ADDONS_MISMATCH)
                    continue
                }
                // Left click is offered only while no download file exists and the addon is
                // missing or outdated, so a finished download cannot be started again from this
                // GUI.
                if (!Files.exists(repo.getDownloadPath()) && (outdated || addon == null)) {
                    addonHandler.on(ClickType.LEFT) { clickHandler: OptionHandler ->
                        player.closeInventory()
                        // In strict mode an addon that needs a newer core is refused before any
                        // download begins.
                        if (outdatedCoreVersion && Kingdoms.isStrict()) {
                            clickHandler.sendError(KingdomsLang.COMMAND_ADMIN_ADDONS_OUTDATED_CORE_VERSION)
                            return@on
                        }
                        // The download runs off the main thread; on failure its message is passed
                        // to the error text and nothing is uninstalled.
                        Bukkit.getScheduler().runTaskAsynchronously(Kingdoms.get(), Runnable {
                            try {
                                clickHandler.sendMessage(KingdomsLang.COMMAND_ADMIN_ADDONS_DOWNLOADING)
                                repo.download()
                            } catch (ex: Exception) {
                                clickHandler.settings.raw("message", ex.message)
                                clickHandler.sendError(KingdomsLang.COMMAND_ADMIN_ADDONS_DOWNLOAD_FAILED)
                                ex.printStackTrace()
                                return@Runnable
                            }
                            // Registry changes go back to the main thread. addon is non-null in
                            // the outdated branch, since outdated requires an installed version.
                            Bukkit.getScheduler().runTask(Kingdoms.get(), Runnable {
                                if (outdated) {
                                    AddonRegistry.uninstall(addon, true)
                                    clickHandler.sendMessage(KingdomsLang.COMMAND_ADMIN_ADDONS_FINISH_UPDATING)
                                } else {
                                    clickHandler.sendMessage(KingdomsLang.COMMAND_ADMIN_ADDONS_INSTALLED)
                                }
                            })
                        })
                    }
                }
                // Right click uninstalls an installed addon at once with uninstall(addon, false),
                // whereas an update calls it with true after its download.
                if (addon != null) addonHandler.on(ClickType.RIGHT) { clickHandler: OptionHandler ->
                    player.closeInventory()
                    KLogger.info("Uninstalling addon " + addon.getName() + " v" + addon.getDescription().getVersion())
                    clickHandler.sendMessage(KingdomsLang.COMMAND_ADMIN_ADDONS_UNINSTALLING)
                    AddonRegistry.uninstall(addon, false)
                    clickHandler.sendMessage(KingdomsLang.COMMAND_ADMIN_ADDONS_UNINSTALLING_DONE)
                }
                addonHandler.done()
            }
            // The GUI opens only after every repository row has been built.
            gui.open()
        }
    }
}

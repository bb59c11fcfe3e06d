/*
 * Serves the admin command that installs, updates and uninstalls language packs from a chest GUI,
 * running the work asynchronously. The command opens the GUI off the main thread, and openGUI
 * first calls checkForUpdates to fill the shared differencesByLanguage map and targetSha for
 * installed, outdated languages. Click handlers then start downloads through
 * createLanguageProcessor, which can drive a boss bar from per-file state changes and reports
 * counts once the download future completes. The updateChecking flag admits one install, update,
 * uninstall or bulk run at a time, and finished updates drop their entry from
 * differencesByLanguage.
 */
package org.renvaro.commands.admin

import java.util.Collections
import java.util.EnumMap
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.boss.BarColor
import org.bukkit.boss.BarStyle
import org.bukkit.boss.BossBar
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType
import org.bukkit.inventory.ItemStack
import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.gui.GUIAccessor
import org.renvaro.gui.InteractiveGUI
import org.renvaro.gui.KingdomsGUI
import org.renvaro.gui.OptionHandler
import org.renvaro.libs.xseries.SkullUtils
import org.renvaro.locale.ContextualMessenger
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.LanguageManager
import org.renvaro.locale.LanguagePackDownloader
import org.renvaro.locale.SupportedLanguage
import org.renvaro.locale.provider.MessageBuilder
import org.renvaro.main.KLogger
import org.renvaro.main.Kingdoms
import org.renvaro.utils.cache.RunnableCountDownLatch
import org.renvaro.utils.config.ConfigSection
import org.renvaro.utils.internal.enumeration.QuickEnumMap
import org.renvaro.utils.network.CommitDifference
import org.renvaro.utils.network.JSONRequester
import org.renvaro.utils.string.tree.StringPathBuilder
import org.renvaro.utils.string.tree.StringTree
import org.renvaro.utils.string.tree.TreeColorScheme
import org.renvaro.utils.string.tree.TreeStyle

class CommandAdminLanguagePack(parent: KingdomsParentCommand) : KingdomsCommand("languagepack", parent) {
    companion object {
        /**
         * Holds only languages whose diff against the latest commit lists at least one changed
         * file, so a missing entry means up to date or not installed.
         */
        val differencesByLanguage = QuickEnumMap<SupportedLanguage, CommitDifference>(SupportedLanguage.VALUES)
        /**
         * Latest master commit seen by checkForUpdates; diffs are fetched again only when this
         * changes.
         */
        var targetSha = ""
        /**
         * Set while a single install, update, uninstall or bulk run is active, so the handlers can
         * refuse overlapping work.
         */
        private val updateChecking = AtomicBoolean()

        private val colorScheme: Map<TreeColorScheme, String> =
            Collections.unmodifiableMap(EnumMap<TreeColorScheme, String>(TreeColorScheme::class.java).apply {
                set(TreeColorScheme.INDICATORS, ChatColor.DARK_GRAY.toString())
                set(TreeColorScheme.PATH_SEPARATORS, ChatColor.GRAY.toString())
                set(TreeColorScheme.ENTRIES, ChatColor.BLUE.toString())
            })
        /**
         * Used for item lore, so output is capped at 10 entries and 8 nesting levels to keep
         * tooltips short.
         */
        val detailedStyle = TreeStyle(StringTree.UTF_CHARACTER_SET, colorScheme).apply {
            isFlatten = true
            indentation = 1
            maxEntries = 10
            maxNestLevel = 8
        }
        /**
         * Used for chat output, so no entry or nesting caps are set.
         */
        val simpleStyle = TreeStyle(StringTree.UTF_CHARACTER_SET, colorScheme).apply {
            isFlatten = true
            indentation = 1
        }

        /**
         * Keeps the Java getter name as getTREE_STYLE for Java callers.
         */
        @get:JvmName("getTREE_STYLE")
        val TREE_STYLE: TreeStyle
            get() {
                return detailedStyle
            }

        @JvmStatic
        fun checkForUpdates(): Boolean {
            // Blocks on the network request, so callers must not be on the main server thread.
            val master: String = try {
                JSONRequester.getMasterSHA().get()
            } catch (ex: Exception) {
                KLogger.warn("Failed to get the latest language pack information: ${ex.message}")
                // Returning false leaves targetSha and the stored differences unchanged, and
                // openGUI aborts on this result.
                return false
            }
            for (lang in SupportedLanguage.VALUES) {
                // English is skipped, and so are languages not installed or already at the master
                // commit.
                if (lang != SupportedLanguage.EN && lang.isInstalled && lang.getInstalledCommitSHA() != master) {
                    // If targetSha already equals master, this language's diff was computed on an
                    // earlier call, so the request is skipped.
                    if (targetSha != master) {
                        val installed = lang.getInstalledCommitSHA()!!
                        val diff: CommitDifference = JSONRequester.getDifference(installed, "resources/languages/${lang.lowerCaseName}/")
                        // An empty diff is not stored, so that language counts as up to date.
                        if (diff.getFiles().isNotEmpty()) {
                            differencesByLanguage[lang] = diff
                        }
                    }
                }
            }

            // Set after the loop, so the next call with the same master skips every diff request.
            targetSha = master
            return true
        }

        /**
         * Notifies the sender of any available updates.
         * This method takes into account installed languages only.
         */
        @JvmStatic
        fun notifyAboutUpdates(sender: CommandSender) {
            // Nothing is sent when no differences are stored.
            if (differencesByLanguage.isEmpty()) return
            val player = sender is Player
            // Entries are filtered again by isInstalled, because a language may have been
            // uninstalled after its diff was stored.
            val languages = "{\$p}" + differencesByLanguage.filterKeys { it.isInstalled }.entries.joinToString("\n") formatter@{ (lang, diff) ->
                return@formatter if (player) {
                    "&a" + lang.lowerCaseName + " &2(" + diff.headSHA.substring(0, 7) + "...)"
                } else {
                    "${lang.lowerCaseName} (${diff.headSHA.substring(0, 7)}...)"
                }
            }

            // Each line shows the language and the first seven characters of its head commit, with
            // colour codes only for players.
            KingdomsLang.COMMAND_ADMIN_LANGUAGEPACK_NOTIFICATION.sendMessage(sender, MessageBuilder().parse("update", languages))
        }

        @JvmStatic
        fun createLanguageProcessor(messenger: ContextualMessenger, language: SupportedLanguage, difference: CommitDifference?): CompletableFuture<Void> {
            // A null difference leaves the update scope to the downloader, which the install paths
            // rely on.
            val downloader = LanguagePackDownloader(language)
            downloader.update(difference)
            // Sets the "lang" placeholder on the messenger's settings, which later progress and
            // result messages read.
            messenger.getSettings().raw("lang", language.lowerCaseName)

            val bossbar: BossBar?
            if (messenger.isPlayer) {
                // Counts finished or failed file events from the callbacks; atomic because they
                // can arrive on other threads.
                val counter = AtomicInteger()
                val totalFiles = downloader.totalFiles
                bossbar = Bukkit.createBossBar("", BarColor.GREEN, BarStyle.SEGMENTED_20)
                val player = messenger.getSender()!! as Player
                bossbar.addPlayer(player)
                bossbar.progress = 0.0

                messenger.getSettings().raw("total", totalFiles)
                // Draws the title once at zero before any file event arrives.
                updateDownloadProgress(messenger, counter, bossbar)

                downloader.onFileStateChange { onFileDownloadStateChange(bossbar, counter, totalFiles, messenger, it) }
            } else {
                bossbar = null
            }

            // The report runs after downloadAsync completes, and callers chain their own latch
            // count-down onto the returned future.
            return downloader.downloadAsync().thenRun {
                reportDownloadResults(downloader, messenger, bossbar)
            }
        }

        private fun updateDownloadProgress(
            messenger: ContextualMessenger,
            counter: AtomicInteger,
            bossbar: BossBar
        ) {
            // The title reads the "downloaded" and "total" placeholders from the same settings
            // object.
            messenger.getSettings().raw("downloaded", counter.get())
            bossbar.setTitle(KingdomsLang.COMMAND_ADMIN_LANGUAGEPACK_PROGRESS.parse(messenger.getSettings()))
        }

        private fun onFileDownloadStateChange(
            bossbar: BossBar,
            counter: AtomicInteger,
            totalFiles: Int,
            messenger: ContextualMessenger,
            downloader: LanguagePackDownloader.Downloader
        ) {
            // RETRYING events are ignored so a retry does not move the bar; for example, with 40
            // files the 10th other event gives 10 / 40 = 0.25.
            if (downloader.state != LanguagePackDownloader.DownloadState.RETRYING) {
                bossbar.progress = counter.incrementAndGet().toDouble() / totalFiles
                updateDownloadProgress(messenger, counter, bossbar)
            }
        }

        private fun reportDownloadResults(
            downloader: LanguagePackDownloader,
            messenger: ContextualMessenger,
            bossbar: BossBar?
        ) {
            val results = downloader.getDownloads()
            // A state with no entry in the results counts as zero.
            val doneFiles = results[LanguagePackDownloader.DownloadState.DONE]?.size ?: 0
            val failedFileRetries = results[LanguagePackDownloader.DownloadState.FAILED_RETRYING]?.size ?: 0
            val failedCriticalFiles = results[LanguagePackDownloader.DownloadState.FAILED_CRITICAL]?.size ?: 0
            val fileNotFound = results[LanguagePackDownloader.DownloadState.NOT_FOUND]?.size ?: 0
            messenger.getSettings()
                .raw("downloads_done", doneFiles)
                .raw("downloads_failed_retrying", failedFileRetries)
                .raw("downloads_failed_critical", failedCriticalFiles)
                .raw("downloads_notFound", fileNotFound)

            // The bar is removed before the summary message, and console senders have none.
            bossbar?.removeAll()
            messenger.sendMessage(KingdomsLang.COMMAND_ADMIN_LANGUAGEPACK_DONE)
            // The error line follows the summary when any file failed or was not found.
            if (failedFileRetries > 0 || failedCriticalFiles > 0 || fileNotFound > 0) {
                messenger.sendError(KingdomsLang.COMMAND_ADMIN_LANGUAGEPACK_DONE_ERROR)
            }
        }

        /**
         * Opens the language pack UI for a player.
         */
        @JvmStatic
        fun openGUI(player: Player) {
            val gui = GUIAccessor.prepare(player, KingdomsGUI.`LANGUAGE$PACKS`)
            KingdomsLang.COMMAND_ADMIN_LANGUAGEPACK_INDEXING.sendMessage(player)
            // checkForUpdates blocks on the network, which is why the command calls this method
            // asynchronously.
            if (!checkForUpdates()) {
                KingdomsLang.COMMAND_ADMIN_LANGUAGEPACK_INDEXING_FAILED.sendError(player)
                return
            }

            val installLang = gui.getReusableOption("languages")!!
            // The skull textures come from the English LANGUAGES GUI config, whatever language is
            // being shown.
            val default = SupportedLanguage.EN.getGUIOrDefault(KingdomsGUI.LANGUAGES.getGUIPath(), false)!!
            val config = default.getConfig().getConfig()
            val skulls = config.getSection("skulls")

            for (lang in SupportedLanguage.VALUES) {
                if (lang == SupportedLanguage.EN) continue

                val difference = differencesByLanguage[lang]
                // Languages not installed have no stored difference, so they also count as updated
                // here.
                val updated = difference == null
                // Placeholder edits are set before editItem and the click handlers, then done()
                // commits this entry before the next language.
                installLang.setEdits("lang", lang.name, "native-name", lang.nativeName, "installed", lang.isInstalled, "updated", updated)
                installLang.editItem { applyLanguageSkull(skulls, lang, updated, difference, it) }

                // Middle click lists changed files only for installed, outdated languages.
                if (lang.isInstalled && !updated) installLang.on(ClickType.MIDDLE) { sendChangedFiles(player, difference) }
                // Left click installs a missing language or updates an outdated one, so installed,
                // up-to-date languages get only the right-click handler.
                if (!lang.isInstalled || !updated) installLang.on(ClickType.LEFT) { startLanguageInstallOrUpdate(player, lang, difference, gui) }
                if (lang.isInstalled) installLang.on(ClickType.RIGHT) { uninstallLanguage(player, lang) }
                installLang.done()
            }

            gui.push("download-all", { updateAllLanguages(player, gui) })
            gui.open()
        }

        private fun applyLanguageSkull(
            skulls: ConfigSection,
            lang: SupportedLanguage,
            updated: Boolean,
            difference: CommitDifference?,
            item: ItemStack
        ): ItemStack {
            val meta = item.itemMeta!!
            // The config section can map a lower-case language name to a texture value, and a
            // fixed texture is used when none is set.
            val skullValue = skulls.getString(lang.lowerCaseName)
                ?: "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNGZkNWJkZTk5NGUwYTY0N2FmMTgyMzY4MWE2MTNjMmJmYzNkOTczNmY4ODlkYmY4YzNiYmJhNWExM2Y4ZWQifX19"
            SkullUtils.applySkin(meta, skullValue)

            // Only outdated installed languages get the changed-file tree in their lore.
            if (lang.isInstalled && !updated) {
                val lore = meta.lore ?: mutableListOf()
                StringPathBuilder(
                    difference!!.getFiles().map { if (it.startsWith("guis/")) it.substring(5) else it }
                ).toStringTree(TREE_STYLE).print().getLines().forEach { lore.add(it.toString()) }
                meta.lore = lore
            }

            item.itemMeta = meta
            return item
        }

        private fun sendChangedFiles(player: Player, difference: CommitDifference?) {
            // The inventory is closed first so the file list can be read in chat.
            player.closeInventory()
            StringPathBuilder(
                difference!!.getFiles().map { if (it.startsWith("guis/")) it.substring(5) else it }
            ).toStringTree(simpleStyle).print().getLines().forEach {
                player.sendMessage(it.toString())
            }
        }

        private fun startLanguageInstallOrUpdate(
            player: Player,
            lang: SupportedLanguage,
            difference: CommitDifference?,
            gui: InteractiveGUI
        ) {
            // Refuses to start while another run holds the flag.
            if (updateChecking.get()) {
                KingdomsLang.COMMAND_ADMIN_LANGUAGEPACK_IN_PROGRESS.sendError(player)
                return
            }

            updateChecking.set(true)
            // The latch fires once on its single count-down, clearing the flag and dropping the
            // language's stored diff after either install or update.
            val action = RunnableCountDownLatch(1) {
                updateChecking.set(false)
                differencesByLanguage.remove(lang)
            }

            if (lang.isInstalled) {
                // Updating
                KLogger.info("Updating language pack: $lang ${difference!!.headSHA}")
                player.closeInventory()
                KingdomsLang.COMMAND_ADMIN_LANGUAGEPACK_UPDATING.sendMessage(player, "lang", lang.lowerCaseName)
                createLanguageProcessor(gui, lang, difference).thenRun { action.countDown() }
            } else {
                // Installing
                KLogger.info("Installing language pack: $lang $targetSha")
                player.closeInventory()
                // Installs pass no difference, so the downloader gets a null update scope.
                createLanguageProcessor(gui, lang, null).thenRun { action.countDown() }
            }

            player.closeInventory()
        }

        private fun uninstallLanguage(player: Player, lang: SupportedLanguage) {
            // The same flag guards uninstall, so it cannot overlap a download.
            if (updateChecking.get()) {
                KingdomsLang.COMMAND_ADMIN_LANGUAGEPACK_IN_PROGRESS.sendError(player)
                return
            }

            updateChecking.set(true)
            KingdomsLang.COMMAND_ADMIN_LANGUAGEPACK_UNINSTALLING.sendMessage(player, "lang", lang.lowerCaseName)
            // Runs synchronously, so the flag is cleared as soon as uninstall returns.
            LanguageManager.uninstall(lang)
            updateChecking.set(false)

            player.closeInventory()
        }

        private fun reportAllLanguagesResult(player: Player, action: RunnableCountDownLatch) {
            // The latch starts at 1 and each queued language adds one, so a total still at 1 is
            // taken as nothing having been queued.
            if (action.total.get() == 1) {
                KingdomsLang.COMMAND_ADMIN_LANGUAGEPACK_ALL_NO_ACTION_NEEDED.sendMessage(player)
            } else {
                KingdomsLang.COMMAND_ADMIN_LANGUAGEPACK_ALL_DONE.sendError(player)
            }

            // Clears the flag only after every queued download has counted down.
            updateChecking.set(false)
        }

        private fun updateAllLanguages(player: Player, gui: InteractiveGUI) {
            if (updateChecking.get()) {
                KingdomsLang.COMMAND_ADMIN_LANGUAGEPACK_IN_PROGRESS.sendError(player)
                return
            }

            player.closeInventory()
            KingdomsLang.COMMAND_ADMIN_LANGUAGEPACK_ALL.sendError(player)
            updateChecking.set(true)

            // The callback receives the latch itself, so the report can read its total.
            val action = RunnableCountDownLatch(1) {
                reportAllLanguagesResult(player, it)
            }

            for (lang in SupportedLanguage.VALUES) {
                if (lang == SupportedLanguage.EN) continue
                val difference = differencesByLanguage[lang]
                // Queues languages that are missing or have a stored difference, and skips
                // installed, up-to-date ones.
                if (!lang.isInstalled || difference != null) {
                    action.increase()

                    // Makes each language download run on a separate scheduler worker. Each language reports
                    // through a messenger of its own (its own "lang", "total" and results), and counts
                    // down once, when its download is done.
                    Bukkit.getScheduler().runTaskAsynchronously(Kingdoms.get(), Runnable {
                        if (lang.isInstalled) {
                            KingdomsLang.COMMAND_ADMIN_LANGUAGEPACK_UPDATING.sendMessage(player, "lang", lang.lowerCaseName)
                            createLanguageProcessor(OptionHandler(gui, "download-all"), lang, difference).thenRun {
                                differencesByLanguage.remove(lang)
                                action.countDown()
                            }
                        } else {
                            KingdomsLang.COMMAND_ADMIN_LANGUAGEPACK_DOWNLOADING.sendMessage(player, "lang", lang.lowerCaseName)
                            createLanguageProcessor(OptionHandler(gui, "download-all"), lang, null).thenRun { action.countDown() }
                        }
                    })
                }
            }

            // Releases the starting count after the loop, so the report fires only once every
            // queued language has counted down too, and at once when none were queued.
            action.countDown()
        }
    }

    override fun executeX(context: CommandContext): CommandResult {
        // Fails the command when assertPlayer reports true, because the GUI can only be opened for
        // a player.
        if (context.assertPlayer()) return CommandResult.FAILED
        val player = context.senderAsPlayer()
        // openGUI runs asynchronously because its update check blocks on network requests.
        Bukkit.getScheduler().runTaskAsynchronously(plugin) { openGUI(player) }
        return CommandResult.SUCCESS
    }
}

package org.renvaro.commands.admin

import java.util.Collections
import java.util.EnumMap
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean

import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.locale.ContextualMessenger
import org.renvaro.locale.SupportedLanguage
import org.renvaro.utils.internal.enumeration.QuickEnumMap
import org.renvaro.utils.network.CommitDifference
import org.renvaro.utils.string.tree.StringTree
import org.renvaro.utils.string.tree.TreeColorScheme
import org.renvaro.utils.string.tree.TreeStyle

class CommandAdminLanguagePack(command: KingdomsParentCommand) : KingdomsCommand("languagepack", command) {
    companion object {
        /**
         * Holds at most one CommitDifference per language and is sized from
         * SupportedLanguage.VALUES.
         */
        val differencesByLanguage = QuickEnumMap<SupportedLanguage, CommitDifference>(SupportedLanguage.VALUES)
        var targetSha: String? = null
        var updateChecking = AtomicBoolean()

        /**
         * Both styles share this one map, and the unmodifiable wrapper stops either one from
         * changing the colors of the other.
         */
        private val colorScheme: Map<TreeColorScheme, String> =
            Collections.unmodifiableMap(EnumMap<TreeColorScheme, String>(TreeColorScheme::class.java).apply {
                set(TreeColorScheme.INDICATORS, ChatColor.DARK_GRAY.toString())
                set(TreeColorScheme.PATH_SEPARATORS, ChatColor.GRAY.toString())
                set(TreeColorScheme.ENTRIES, ChatColor.BLUE.toString())
            })
        /**
         * Detailed output caps the tree at 10 entries and 8 nesting levels; simpleStyle keeps
         * TreeStyle's defaults for both.
         */
        val detailedStyle = TreeStyle(StringTree.UTF_CHARACTER_SET, colorScheme).apply {
            isFlatten = true
            indentation = 1
            maxEntries = 10
            maxNestLevel = 8
        }
        val simpleStyle = TreeStyle(StringTree.UTF_CHARACTER_SET, colorScheme).apply {
            isFlatten = true
            indentation = 1
        }

        @JvmStatic
        fun checkForUpdates() = org.renvaro.commands.admin.checkForUpdates()

        @JvmStatic
        fun notifyAboutUpdates(sender: CommandSender) = org.renvaro.commands.admin.notifyAboutUpdates(sender)

        @JvmStatic
        fun createLanguageProcessor(messenger: ContextualMessenger, language: SupportedLanguage, difference: CommitDifference?): CompletableFuture<Void?> =
            org.renvaro.commands.admin.createLanguageProcessor(messenger, language, difference)

        @JvmStatic
        fun openGUI(player: Player) = org.renvaro.commands.admin.openGUI(player)
    }

    override fun executeX(context: CommandContext): CommandResult {
        if (context.assertPlayer()) return CommandResult.FAILED
        val player = context.senderAsPlayer()
        // The GUI is built in an async scheduler task, not on the server thread, and the command
        // reports success before it opens.
        Bukkit.getScheduler().runTaskAsynchronously(plugin) { openGUI(player) }
        return CommandResult.SUCCESS
    }
}

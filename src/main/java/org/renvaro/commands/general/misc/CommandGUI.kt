/*
 * Opens a configured standalone GUI by name for a player who passes the kingdom check. The name is
 * normalized and looked up in GUIConfig's independent GUIs, retrying with the structures/nexus/
 * prefix. Optional key=value arguments can choose a kingdom, which ExtraCommandContext hands to
 * the GUI in place of the sender's own.
 */
package org.renvaro.commands.general.misc

import org.bukkit.command.CommandSender
import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsCommand
import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.group.Nation
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.gui.GUIConfig
import org.renvaro.locale.KingdomsLang
import org.renvaro.main.Kingdoms
import org.renvaro.managers.structures.NexusManager
import org.renvaro.utils.string.StringUtils
import java.util.Locale

// Cmd: /kingdoms gui <gui> [key=value...]
class CommandGUI : KingdomsCommand("gui", true) {


    init {
        NexusManager.init() // Load nexus GUI
    }

    override fun executeX(context: CommandContext): CommandResult {
        if (context.assertPlayer()) return CommandResult.FAILED
        if (context.requireArgs(1)) return CommandResult.FAILED

        var kingdomPlayer: KingdomPlayer? = null
        var kingdom: Kingdom? = null
        var nation: Nation? = null


        if (context.assertHasKingdom()) return CommandResult.FAILED
        val guiOpener = run {
            val unprocessedName = context.arg(0)
            val namespacedName = unprocessedName.replace('\\', '/')
            val origin = namespacedName.lowercase(Locale.ENGLISH)
            // Example: "Nexus\Main.YML" becomes "nexus/main.yml", then "nexus/main". Stripping
            // ".yml" before replacing dots keeps that extension's dot from turning into a slash.
            val name = StringUtils.remove(origin, ".yml").replace('.', '/')

            // Tries the exact key first, then with the nexus prefix, so the short names offered by
            // tab completion still resolve.
            GUIConfig.getIndependentGuis()[name]
                ?: GUIConfig.getIndependentGuis()["structures/nexus/$name"]
                ?: run {
                    context.sendError(KingdomsLang.COMMAND_GUI_NOT_FOUND, "gui", name)
                    // Returns from executeX itself, not just from the lambda.
                    return CommandResult.FAILED
                }
        }

        if (context.assertArgs(2)) {
            // Commands syntax: [key=value]
            // vars: [kingdom]
            val vars = context.args.drop(1).toTypedArray()
            for (it in vars) {
                val sp = it.split('=')
                val key = sp[0]
                // split cuts at every '=', so "kingdom=a=b" gives the value "a", and a token
                // without '=' is skipped.
                val value = sp.getOrNull(1) ?: continue
                if (value.isEmpty()) continue
                when (key) {
                    "kingdom" -> {
                        // Unknown keys are ignored, and a later kingdom= replaces an earlier one.
                        kingdom = Kingdom.getKingdom(value)
                    }
                }
            }
        }

        // The GUI receives the arguments without the GUI name, and a null result from apply counts
        // as failure.
        return if (guiOpener.apply(ExtraCommandContext(this, kingdomPlayer, kingdom, nation, plugin, this, context.sender, context.args.drop(1).toTypedArray())) != null) CommandResult.SUCCESS else CommandResult.FAILED
    }

    override fun tabComplete(context: CommandTabContext): List<String> {
        if (context.isAtArg(0)) {
            // Strips the same prefix that the lookup adds back.
            return context.suggest(0, GUIConfig.getIndependentGuis().keys.mapTo(ArrayList(GUIConfig.getIndependentGuis().size)) { it.removePrefix("structures/nexus/") })
        }
        return emptyTab()
    }

    class ExtraCommandContext(
        private val guiCommand: CommandGUI,
        private val kingdomPlayer: KingdomPlayer?,
        private val kingdom: Kingdom?,
        private val nation: Nation?,
        kingdoms: Kingdoms,
        command: KingdomsCommand,
        sender: CommandSender,
        args: Array<String>
    ) : CommandContext(kingdoms, command, sender, args) {
        override fun getKingdom(): Kingdom {
            // With no chosen kingdom, this falls back to the normal lookup.
            return kingdom ?: super.getKingdom()
        }

        override fun getNation(index: Int): Nation {
            // The index only matters when no nation was given.
            return nation ?: super.getNation(index)
        }
    }
}

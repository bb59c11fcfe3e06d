/*
 * Compares one config file against its bundled defaults and reports missing, removed and changed
 * options, then the total count. The command only checks that an argument is given and runs the
 * comparison on an async task. runDifference resolves the name, walks both key sets and sends one
 * message per difference.
 */
package org.renvaro.commands.admin

import org.bukkit.configuration.ConfigurationSection
import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.config.managers.ConfigManager
import org.renvaro.locale.KingdomsLang
import org.renvaro.main.Kingdoms
import org.renvaro.utils.config.adapters.YamlWithDefaults

class CommandAdminConfigDifference(parent: KingdomsParentCommand) : KingdomsCommand("difference", parent) {
    override fun executeX(context: CommandContext): CommandResult {
        if (context.requireArgs(1)) return CommandResult.FAILED
        Kingdoms.taskScheduler().async().execute({ runDifference(this, context) })
        return CommandResult.SUCCESS
    }

    companion object {
        private fun runDifference(difference: CommandAdminConfigDifference, context: CommandContext) {
            // The argument names a config file without its ".yml", e.g. "config" or "structures".
            val configs = ConfigManager.getConfigs().filterIsInstance<YamlWithDefaults>()
            val names = configs.map { it.resourcePath.removeSuffix(".yml") }
            // indexOfFirst yields -1 when no name matches case-insensitively, and getOrNull(-1)
            // turns that into null.
            val config = configs.getOrNull(names.indexOfFirst { it.equals(context.arg(0), true) })
            // Both variables are set before the lookup check so the unknown-config error can show
            // the given name and the valid choices.
            context.`var`("config", context.arg(0))
            context.`var`("configs", names.joinToString(", "))
            if (config == null) return context.sendError(KingdomsLang.COMMAND_ADMIN_DIFFERENCE_UNKNOWN)

            val file = config.config.toBukkitConfigurationSection()
            val defaults = config.defaults.toBukkitConfigurationSection()
            // getKeys(true) lists every nested path, sections included, e.g. both "a" and "a.b".
            val fileKeys = file.getKeys(true)
            val defaultKeys = defaults.getKeys(true)
            // A missing or removed section is told once, not with each option below it.
            val missing = defaultKeys - fileKeys
            val removed = fileKeys - defaultKeys
            var differences = 0
            // Example: if the file lacks a section a with keys a.b and a.c, missing holds all
            // three; a.b and a.c have parent a in missing and are dropped, while a has parent ""
            // and is reported.
            for (key in missing.filter { it.substringBeforeLast('.', "") !in missing }) {
                context.sendMessage(KingdomsLang.COMMAND_ADMIN_DIFFERENCE_MISSING, "option", key)
                differences++
            }
            for (key in removed.filter { it.substringBeforeLast('.', "") !in removed }) {
                context.sendMessage(KingdomsLang.COMMAND_ADMIN_DIFFERENCE_REMOVED, "option", key)
                differences++
            }
            for (key in fileKeys.intersect(defaultKeys)) {
                val value = file.get(key)
                val default = defaults.get(key)
                // Sections are skipped because their leaf keys are compared on their own; other
                // values are compared with equals.
                if (value is ConfigurationSection || default is ConfigurationSection || value == default) continue
                context.sendMessage(KingdomsLang.COMMAND_ADMIN_DIFFERENCE_CHANGED, "option", key, "value", "$value", "default", "$default")
                differences++
            }
            context.sendMessage(KingdomsLang.COMMAND_ADMIN_DIFFERENCE_DONE, "differences", differences)
        }
    }
}

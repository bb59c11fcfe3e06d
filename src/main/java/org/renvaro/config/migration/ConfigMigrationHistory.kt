/*
 * Keeps an ordered list of config migrations and runs, at startup, those newer than the version
 * recorded in the globals config. The init block registers version-tagged migrations through small
 * factory helpers, each with a log description, then sorts them by priority. applyMigrations
 * compares the installed version with the stored "last-applied-migration" and "last-fresh-version"
 * keys. It then runs each qualifying migration against one shared ConfigMigrationSession, records
 * the new versions, saves the globals, and finally saves every config that the session marked as
 * changed.
 */
package org.renvaro.config.migration

import org.renvaro.config.KingdomsConfig
import org.renvaro.config.managers.ConfigManager
import org.renvaro.gui.GUIPathContainer
import org.renvaro.gui.KingdomsGUI
import org.renvaro.locale.SupportedLanguage
import org.renvaro.main.KLogger
import org.renvaro.main.Kingdoms
import org.renvaro.utils.config.adapters.YamlContainer
import org.renvaro.utils.config.adapters.YamlWithDefaults
import org.renvaro.utils.network.UpdateChecker

class ConfigMigrationHistory {
    companion object {
        private val migrations = mutableListOf<ConfigMigration>()
        @JvmStatic
        fun register(migration: ConfigMigration) {
            // The id is the index at registration time; the later sort by priority can reorder the
            // list, so an id need not match a migration's position in it.
            migration.id = migrations.size
            migrations.add(migration)
        }

        private fun delete(version: String, configs: Array<YamlContainer>) = DeleteConfigs(configs).info(
            version,
            "Since ${configs.map { it.file }} has undergone too many changes and was deleted entirely for a fresh config."
        )

        /**
         * Collects that GUI's config from each installed language, skipping languages that have no
         * GUI at this path.
         */
        private fun getGUIConfigsOf(gui: GUIPathContainer): Array<YamlContainer> {
            return SupportedLanguage.getInstalled().mapNotNull { it.guis[gui.guiPath] }.map { it.config }.toTypedArray<YamlContainer>()
        }

        /**
         * Replacement keeps the prefixes and the optional suffix and writes the closing % back as $1, so it
         * exists only if the opening % did. With "lands" → "claims", "%kingdoms_fancy_lands@x%"
         * becomes "%kingdoms_fancy_claims@x%" and "%kingdoms_lands%" "%kingdoms_claims%".
         */
        private fun placeholderChange(version: String, from: String, to: String) = SoftwareWideConfigReplacer(
            Regex("(%)?kingdoms_(other_)?((?:fancy|short|time|date|bool)_)?$from(@\\w+)?(%)?"), "$1kingdoms_$2$3$to$4$1"
        ).info(
            version,
            "Update %kingdoms_$from% placeholders to %kingdoms_$to%"
        )

        /**
         * Each inner array is one key path, shown joined with dots in the description, e.g.
         * ["fangs", "cooldown"] → "fangs.cooldown".
         */
        private fun defaultValue(version: String, container: YamlWithDefaults, options: Array<Array<String>>) = DefaultValue(container, options).info(
            version,
            "Defaulted the value of the following entries in ${container.file} config: ${options.map { it.joinToString(".") }}"
        )

        /**
         * pathTo defaults to pathFrom, and the description names a target path only when the two
         * differ.
         */
        private fun relocate(version: String, from: YamlContainer, to: YamlContainer, pathFrom: Array<String>, pathTo: Array<String> = pathFrom) = ConfigRelocation(
            from, to, pathFrom, pathTo
        ).info(
            version,
            "The option '${pathFrom.contentToString()}' was moved from ${from.file} to ${to.file}${if (pathFrom.contentEquals(pathTo)) "" else " to path ${pathTo.contentToString()}"}"
        )

        @JvmStatic
        fun applyMigrations() {
            KLogger.info("Checking for config migrations...")
            val installedVersion = Kingdoms.get().description.version
            val globals = ConfigManager.getGlobals()
            val section = globals.createSection("config-migration")
            // When no fresh version is stored, the installed version stands in, so on a first run
            // the choice below yields the installed version and the method returns without
            // migrating.
            val lastVersion = section.getString("last-fresh-version") ?: installedVersion

            val session = ConfigMigrationSession()
            val lastAppliedMigration = section.getString("last-applied-migration") ?: "0.0.0"
            // The higher of the last applied migration and the last fresh version
            val lastVersionApplied = if (UpdateChecker.isHigher(lastAppliedMigration, lastVersion)) lastVersion else lastAppliedMigration
            // Equal means nothing is new; the other case covers a stored version that lies beyond
            // the installed one.
            if (lastVersionApplied == installedVersion || UpdateChecker.isHigher(installedVersion, lastVersionApplied))
                return


            migrations.forEach {
                // All migrations share one session, so a config deleted or changed by an earlier
                // migration is seen by the later ones.
                if (UpdateChecker.isHigher(lastVersionApplied, it.version)) {
                    it.apply(session)
                    KLogger.info("[Migration][${it.version}] ${it.description}")
                }
            }

            section["last-applied-migration"] = installedVersion
            section["last-fresh-version"] = lastVersion
            // The globals are saved before the changed configs are written back.
            ConfigManager.getGlobalsAdapter().saveConfig()

            for (config in session.configsNeedingReload) {
                config.saveConfig()
            }

        }

        init {
            // One variable is reused so that each block of registrations below carries its own
            // version.
            var version = "1.15.0"
            delete(version, arrayOf<YamlContainer>(KingdomsConfig.STRUCTURES, KingdomsConfig.MAIN, KingdomsConfig.CHAT))
            delete(version, getGUIConfigsOf(KingdomsGUI.STRUCTURES_EXTRACTOR))
            delete(version, getGUIConfigsOf(KingdomsGUI.STRUCTURES_OUTPOST))

            version = "1.15.3.2"
            placeholderChange(version, "masswar_isrunning", "masswar_is_running")
            placeholderChange(version, "name", "kingdom_name")
            placeholderChange(version, "flag", "kingdom_flag")
            placeholderChange(version, "color", "kingdom_color")
            placeholderChange(version, "lands", "claims")
            placeholderChange(version, "max_lands", "max_claims")
            defaultValue(version, KingdomsConfig.CHAMPION_UPGRADES, arrayOf(
                arrayOf("fangs", "cooldown"),
                arrayOf("plow", "cooldown"),
                arrayOf("thor", "cooldown")
            ))

            // Migrations are applied in order of their priority
            if (migrations.size > 1) {
                // sortBy is stable and ascending, so lower priorities run first and equal
                // priorities keep their registration order.
                migrations.sortBy { it.priority }
            }
        }
    }
}

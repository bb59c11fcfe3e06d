/*
 * Copies chosen options from a file's bundled defaults into its data file, creating missing parent
 * sections, then queues the file for reload.
 */
package org.renvaro.config.migration

import org.renvaro.utils.config.adapters.YamlWithDefaults

/**
 * Resets the given options of a file to the values of its bundled defaults.
 */
class DefaultValue(private val container: YamlWithDefaults, private val options: Array<Array<String>>) : ConfigMigration() {
    override fun apply(session: ConfigMigrationSession) {
        // Without bundled defaults there is nothing to copy, so the file is not queued either.
        val defaults = container.defaults ?: return
        for (path in options) {
            val parentPath = path.copyOfRange(0, path.size - 1)
            // Null when the defaults lack the option; it is then set to null.
            val defaultValue = defaults.getSection(*parentPath)?.getNode(path.last())

            var parent = container.config
            for (key in parentPath) parent = parent.createSection(key)
            parent.set(path.last(), defaultValue)
        }
        session.configsNeedingReload.add(container)
    }
}

package org.renvaro.config.migration

import org.renvaro.utils.config.adapters.YamlContainer

/**
 * Moves an option from one file (and path) to another. A file without the option is left alone.
 */
class ConfigRelocation(
    private val from: YamlContainer,
    private val to: YamlContainer,
    private val pathFrom: Array<String>,
    private val pathTo: Array<String>
) : ConfigMigration() {
    override fun apply(session: ConfigMigrationSession) {
        val fromParent = from.config.getSection(*pathFrom.copyOfRange(0, pathFrom.size - 1)) ?: return
        val node = fromParent.getNode(pathFrom.last()) ?: return

        var toParent = to.config
        for (key in pathTo.copyOfRange(0, pathTo.size - 1)) toParent = toParent.createSection(key)
        toParent.set(pathTo.last(), node)
        fromParent.set(pathFrom.last(), null)

        session.configsNeedingReload.add(from)
        session.configsNeedingReload.add(to)
    }
}

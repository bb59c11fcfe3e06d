package org.renvaro.config.migration

import java.nio.file.Files
import org.renvaro.utils.config.adapters.YamlContainer

/**
 * Deletes whole files so that fresh copies of the bundled files replace them. Runs before the
 * text replacements, which skip the deleted files.
 */
class DeleteConfigs(private val configs: Array<YamlContainer>) : ConfigMigration() {
    override val priority = -1

    override fun apply(session: ConfigMigrationSession) {
        for (config in configs) {
            Files.deleteIfExists(config.file.toPath())
            session.deletedConfigs.add(config)
            // A bundled file is copied again on load; a file without one reads as empty.
            config.reload()
        }
    }
}

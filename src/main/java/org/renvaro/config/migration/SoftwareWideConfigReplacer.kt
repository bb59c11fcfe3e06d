/*
 * Applies one regex replacement to the raw UTF-8 text of every config file in the session,
 * skipping configs the session marks as deleted. Only files whose text actually changes are
 * rewritten, reloaded and recorded for saving.
 */
package org.renvaro.config.migration

import java.nio.charset.StandardCharsets
import java.nio.file.Files

class SoftwareWideConfigReplacer(private val pattern: Regex, private val replacement: String) : ConfigMigration() {
    override fun apply(session: ConfigMigrationSession) {
        for (config in session.configs) {
            if (config in session.deletedConfigs) continue
            val path = config.file.toPath()
            val charset = StandardCharsets.UTF_8
            val content = String(Files.readAllBytes(path), charset)
            val replaced = content.replace(pattern, replacement)
            // Skipping unchanged files leaves them untouched on disk and out of the final save.
            if (content != replaced) {
                Files.write(path, replaced.toByteArray(charset))
                // Read back, so the save at the end of the migrations keeps the new text.
                config.reload()
                session.configsNeedingReload.add(config)
            }
        }
    }

    /**
     * Used by the ascending sort in ConfigMigrationHistory to order this replacer among the other
     * migrations.
     */
    override val priority = 1
}

/*
 * Snapshots every config a migration may touch: the manager's configs, plus each installed
 * language's adapter and all of its GUI configs. It also carries two sets that migrations fill in,
 * one with configs changed on disk and one with configs deleted.
 */
package org.renvaro.config.migration

import org.renvaro.config.managers.ConfigManager
import org.renvaro.locale.SupportedLanguage
import org.renvaro.utils.config.adapters.YamlContainer

class ConfigMigrationSession {
    val configs: Collection<YamlContainer>
    val configsNeedingReload = mutableSetOf<YamlContainer>()
    val deletedConfigs = mutableSetOf<YamlContainer>()

    init {
        val configs = mutableListOf<YamlContainer>()
        configs.addAll(ConfigManager.getConfigs())

        SupportedLanguage.getInstalled().forEach { lang ->
            configs.add(lang.adapter)
            configs.addAll(lang.guis.values.map { it.config })
        }
        this.configs = configs
    }
}

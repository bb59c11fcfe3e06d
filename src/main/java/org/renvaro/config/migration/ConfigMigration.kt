package org.renvaro.config.migration

/**
 * One change to the config files, run once by ConfigMigrationHistory for the installs that come
 * from a version below [version].
 */
abstract class ConfigMigration {
    /** Registration order, set by ConfigMigrationHistory.register. */
    var id: Int = -1

    /** Migrations run in ascending priority. */
    open val priority: Int = 0

    lateinit var version: String
        private set
    lateinit var description: String
        private set

    abstract fun apply(session: ConfigMigrationSession)

    /**
     * Sets the version and description and registers this migration.
     */
    fun info(version: String, description: String): ConfigMigration {
        this.version = version
        this.description = description
        ConfigMigrationHistory.register(this)
        return this
    }
}

/*
 * Groups database migration under the migrate admin subcommand.
 */
package org.renvaro.commands

class CommandAdminMigrate(parent: KingdomsParentCommand) : KingdomsParentCommand(
    "migrate",
    parent
) {
    init {
        CommandAdminMigrateDatabase(this)
    }
}

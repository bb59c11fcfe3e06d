/*
 * Runs the shared invade logic with its flag set to true instead of having its own.
 */
package org.renvaro.commands.general.misc

import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.KingdomsCommand

class CommandRansack : KingdomsCommand("ransack", true) {

    override fun executeX(context: CommandContext): CommandResult = CommandInvade.execute(context, true)

}

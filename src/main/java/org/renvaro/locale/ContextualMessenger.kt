/*
 * Lets an implementing type send locale messages to a sender, given only the sender and a message
 * settings builder. Extra context values passed to a send call are serialized by PlaceholderParser
 * and added to the settings before the messenger sends them. `var` adds one named value and
 * returns the same instance, so calls can be chained before a send.
 */
package org.renvaro.locale

import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.renvaro.locale.compiler.builders.MessageObjectBuilder
import org.renvaro.locale.compiler.placeholders.PlaceholderParser
import org.renvaro.locale.messenger.Messenger
import org.renvaro.locale.provider.MessageBuilder

interface ContextualMessenger {
    fun getSender(): CommandSender
    fun getSettings(): MessageBuilder
    fun sendError(messenger: Messenger, vararg contextReplacements: Any?) {
        if (contextReplacements.isNotEmpty()) {
            // Replacements are added to the settings only when some are given, and they stay in
            // whatever builder getSettings returns.
            getSettings().addAll(PlaceholderParser.serializeVariablesIntoContext(*contextReplacements))
        }
        messenger.sendError(getSender(), getSettings())
    }

    fun `var`(name: String, value: Any?): ContextualMessenger? {
        // Builders and messengers are stored raw. Any other value, including null, goes through
        // parse.
        if ((value is MessageObjectBuilder) || (value is Messenger)) {
            getSettings().raw(name, value)
        } else {
            getSettings().parse(name, value)
        }
        return this
    }

    val isPlayer: Boolean
        get() = getSender() is Player

    fun sendMessage(messenger: Messenger, vararg contextReplacements: Any?) {
        sendMessage(getSender(), messenger, *contextReplacements)
    }

    /**
     * Sends to the given sender rather than getSender, using the same settings.
     */
    fun sendMessage(sender: CommandSender, messenger: Messenger, vararg contextReplacements: Any?) {
        if (contextReplacements.isNotEmpty()) {
            getSettings().addAll(PlaceholderParser.serializeVariablesIntoContext(*contextReplacements))
        }

        messenger.sendMessage(sender, getSettings())
    }
}

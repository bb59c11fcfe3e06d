/*
 * Collects the GUI path, the player, message settings and two flags through chained calls, then
 * hands them to GUIAccessor.prepare. The player must be set with forPlayer before build, because
 * the property is lateinit.
 */
package org.renvaro.gui

import org.bukkit.entity.Player
import org.renvaro.locale.provider.MessageBuilder

class GUIBuilder(private val guiPath: String) {
    lateinit var player: Player
    var messageSettings: MessageBuilder? = null
    var optional = false
    var inventoryGUIOnly = false
    constructor(handler: GUIPathContainer) : this(handler.guiPath)

    fun withSettings(b: MessageBuilder): GUIBuilder {
        messageSettings = b
        return this
    }

    fun forPlayer(player: Player): GUIBuilder {
        this.player = player
        return this
    }

    fun optional(): GUIBuilder {
        optional = true
        return this
    }

    fun inventoryGUIOnly(): GUIBuilder {
        inventoryGUIOnly = true
        return this
    }

    /**
     * The result is an unchecked cast to T, so asking for the wrong GUI type fails only where the
     * caller uses it.
     */
    fun <T : InteractiveGUI> build(): T? {
        val player = player
        var messageSettings: MessageBuilder? = messageSettings
        // Without message settings, a new MessageBuilder is made; any builder lacking a main gets
        // this player as its main.
        if (messageSettings == null) {
            messageSettings = MessageBuilder()
        }
        if (messageSettings.main == null) messageSettings.setMain(player)
        return GUIAccessor.prepare(player, guiPath, optional, messageSettings, inventoryGUIOnly) as T?
    }
}

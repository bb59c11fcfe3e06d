/*
 * Drives a menu editor for a boss bar's settings. The main menu shows the current title, color,
 * style and flag states as placeholders, and its options open submenus for colors, styles and
 * flags. Each choice is written straight into the settings object passed in, so whoever holds that
 * object sees the edit at once, and then a menu is rebuilt. Title edits go through a chat
 * conversation: the reply is compiled and stored before the main menu reopens.
 */
package org.renvaro.utils.bossbars

import java.util.Locale
import java.util.function.Consumer
import org.bukkit.boss.BarColor
import org.bukkit.boss.BarFlag
import org.bukkit.boss.BarStyle
import org.bukkit.entity.Player
import org.renvaro.gui.GUIAccessor
import org.renvaro.gui.InteractiveGUI
import org.renvaro.gui.KingdomsGUI
import org.renvaro.gui.OptionHandler
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.compiler.MessageCompiler
import org.renvaro.locale.provider.MessageBuilder
import org.renvaro.utils.cache.EnumCache
import org.renvaro.utils.string.StringUtils

class BossBarEditor(private val player: Player, private val settings: BossBarSettings, private val onOpen: Consumer<InteractiveGUI>) {
    /**
     * Kept across openGUI calls and never cleared. Each call overwrites the same keys with fresh
     * values before they are copied into the new menu.
     */
    private var placeholders: MutableMap<String, Any> = HashMap()

    fun openGUI(): InteractiveGUI? {
        placeholders["bossbar-title"] = settings.title.buildPlain(MessageBuilder())
        placeholders["bossbar_color"] = settings.color.name
        placeholders["bossbar_style"] = settings.style.name
        // Adds one entry per flag, keyed by its lowercase name; for example, DARKEN_SKY gives
        // bossbar_flag_darken_sky, holding the enabled or disabled text.
        for (flag in EnumCache.BOSS_BAR_FLAGS) placeholders["bossbar_flag_" + flag.name.lowercase(Locale.ENGLISH)] =
            if (settings.flags.contains(flag)) KingdomsLang.ENABLED.parse() else KingdomsLang.DISABLED.parse()
        // If the menu can't be prepared, no option is registered, nothing is opened and null is
        // returned.
        val gui = GUIAccessor.prepare(player, KingdomsGUI.BOSSBAR_EDITOR) ?: return null
        gui.settings.addAll(placeholders)
        // Clicking sends the prompt and starts a conversation, and the typed reply later reaches
        // applyTitle together with this same menu.
        gui.option("title").onNormalClicks { handler: OptionHandler -> promptTitle(handler) }
            .setConversation { option: OptionHandler, given: String -> applyTitle(this, gui, option, given) }
            .done()
        gui.option("colors").onNormalClicks { showColors(this) }.done()
        gui.option("styles").onNormalClicks { showStyles(this) }.done()
        gui.option("flags").onNormalClicks { showFlags(this) }.done()
        // The caller's hook runs after the built-in options are set and before the menu is shown.
        onOpen.accept(gui)
        gui.open()
        return gui
    }

    fun openColorsGUI(): InteractiveGUI? {
        val gui = GUIAccessor.prepare(player, KingdomsGUI.BOSSBAR_COLORS) ?: return null
        for (color in EnumCache.BOSS_BAR_COLORS)
            gui.option(StringUtils.configOption(color)).onNormalClicks { handler: OptionHandler -> selectColor(this, color, handler) }.done()
        gui.push("back", { backFromColors(this) })
        gui.open()
        return gui
    }

    fun openStylesGUI(): InteractiveGUI? {
        val gui = GUIAccessor.prepare(player, KingdomsGUI.BOSSBAR_STYLES) ?: return null
        for (style in EnumCache.BOSS_BAR_STYLES) gui.option(style.name).onNormalClicks { handler: OptionHandler -> selectStyle(this, style, handler) }.done()
        gui.push("back", { backFromStyles(this) })
        gui.open()
        return gui
    }

    fun openFlagsGUI(): InteractiveGUI? {
        val gui = GUIAccessor.prepare(player, KingdomsGUI.BOSSBAR_FLAGS) ?: return null
        // Working copy shared by every toggle handler in this menu; each toggle writes the whole
        // set back to the settings.
        val set: MutableSet<BarFlag> = settings.flags.toMutableSet()
        for (flag in EnumCache.BOSS_BAR_FLAGS) {
            // Captured when the menu is built, and it stays current because every toggle reopens
            // the flags menu from the updated set.
            val enabled = set.contains(flag)
            gui.option(StringUtils.configOption(flag))
                .setEdits("enabled", enabled)
                .onNormalClicks { event: OptionHandler -> toggleFlag(enabled, set, flag, this, event) }.done()
        }
        gui.push("back", { backFromFlags(this) })
        gui.open()
        return gui
    }

    private fun promptTitle(handler: OptionHandler) {
        handler.sendMessage(KingdomsLang.BOSSBAR_EDITOR_TITLE_ENTER)
        handler.startConversation()
    }

    /**
     * Replaces the compiled title, ends the conversation and rebuilds the main menu, so the title
     * placeholder shows the new text.
     */
    private fun applyTitle(editor: BossBarEditor, gui: InteractiveGUI, handler: OptionHandler, title: String) {
        val compiler = MessageCompiler(title)
        compiler.compile()
        editor.settings.title = compiler.compileObject()
        gui.endConversation()
        editor.openGUI()
    }

    private fun showColors(editor: BossBarEditor) {
        editor.openColorsGUI()
    }

    private fun showStyles(editor: BossBarEditor) {
        editor.openStylesGUI()
    }

    private fun showFlags(editor: BossBarEditor) {
        editor.openFlagsGUI()
    }

    /**
     * Reopening the main menu rereads the settings, so the color placeholder reflects this choice.
     */
    private fun selectColor(editor: BossBarEditor, color: BarColor, handler: OptionHandler) {
        editor.settings.color = color
        editor.openGUI()
    }

    private fun backFromColors(editor: BossBarEditor) {
        editor.openGUI()
    }

    private fun selectStyle(editor: BossBarEditor, style: BarStyle, handler: OptionHandler) {
        editor.settings.style = style
        editor.openGUI()
    }

    private fun backFromStyles(editor: BossBarEditor) {
        editor.openGUI()
    }

    /**
     * pastEnabled is the state when the menu was built, so a click flips it; for example, true
     * removes the flag.
     */
    private fun toggleFlag(pastEnabled: Boolean, set: MutableSet<BarFlag>, flag: BarFlag, editor: BossBarEditor, handler: OptionHandler) {
        if (pastEnabled) set.remove(flag) else set.add(flag)
        editor.settings.flags = set.toTypedArray()
        editor.openFlagsGUI()
    }

    private fun backFromFlags(editor: BossBarEditor) {
        editor.openGUI()
    }

}

/*
 * Holds a boss bar's raw title text and its compiled form, along with color, style and flags. It
 * converts them to and from a config section and fills in defaults for missing or unknown values.
 */
package org.renvaro.utils.bossbars

import com.google.common.base.Enums
import java.util.Locale
import org.bukkit.boss.BarColor
import org.bukkit.boss.BarFlag
import org.bukkit.boss.BarStyle
import org.renvaro.locale.compiler.MessageCompiler
import org.renvaro.locale.compiler.MessageObject
import org.renvaro.utils.config.ConfigSection

open class BossBarSettings(private var rawTitle: String, internal var color: BarColor, internal var style: BarStyle, vararg flags: BarFlag) {
    internal var flags: Array<out BarFlag>
    internal var title: MessageObject

    init {
        this.flags = flags
        // The title is compiled once here from the raw text.
        title = MessageCompiler.compile(rawTitle)
    }

    /** Writes these settings into the given section. */
    fun toString(section: ConfigSection) {
        section.set("title", rawTitle)
        section.set("color", color.name)
        section.set("style", style.name)
        section.set("flags", flags.toList())
    }

    companion object {
        @JvmStatic
        fun fromSection(section: ConfigSection): BossBarSettings {
            val title = section.getString("title") ?: ""
            val colorStr = section.getString("color")
            // Matched case-insensitively, so "red" gives RED; a missing or unrecognised value
            // falls back to WHITE.
            val color = if (colorStr == null) BarColor.WHITE else Enums.getIfPresent(BarColor::class.java, colorStr.uppercase(Locale.ENGLISH)).or(BarColor.WHITE)
            val styleStr = section.getString("style")
            // Uses the same lookup as color but defaults to SOLID.
            val style = if (styleStr == null) BarStyle.SOLID else Enums.getIfPresent(BarStyle::class.java, styleStr.uppercase(Locale.ENGLISH)).or(BarStyle.SOLID)
            val flagsStr = section.getStringList("flags")
            val flags = ArrayList<BarFlag>(flagsStr.size)
            for (flagStr in flagsStr) {
                // Unknown names are skipped, so ["darken_sky", "foo"] yields only DARKEN_SKY.
                val flag = Enums.getIfPresent(BarFlag::class.java, flagStr.uppercase(Locale.ENGLISH)).orNull()
                if (flag != null) flags.add(flag)
            }
            return BossBarSettings(title, color, style, *flags.toTypedArray())
        }
    }
}

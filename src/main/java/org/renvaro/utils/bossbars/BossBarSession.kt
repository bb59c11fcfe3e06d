/*
 * Wraps one server boss bar built from settings, with synchronized methods that change its
 * visibility, color, progress, title and audience.
 */
package org.renvaro.utils.bossbars

import org.bukkit.Bukkit
import org.bukkit.boss.BarColor
import org.bukkit.boss.BossBar
import org.bukkit.entity.Player
import org.renvaro.locale.provider.MessageBuilder
import org.renvaro.utils.config.ConfigSection

open class BossBarSession(private val settings: BossBarSettings) {
    private val bar: BossBar

    init {
        // No title is passed here, so the settings title is applied only by updateTitle.
        bar = Bukkit.createBossBar(null, settings.color, settings.style, *settings.flags)
    }

    /**
     * Reads the player list directly from the bar, without taking the lock that the setters hold.
     */
    val players: List<Player>
        get() = bar.players

    @Synchronized
    fun setVisible(visible: Boolean) {
        bar.isVisible = visible
    }

    @Synchronized
    fun setColor(color: BarColor) {
        bar.color = color
    }

    @Synchronized
    fun removePlayer(player: Player) {
        bar.removePlayer(player)
    }

    @Synchronized
    fun addPlayer(player: Player) {
        bar.addPlayer(player)
    }

    @Synchronized
    fun removeAll() {
        bar.removeAll()
    }

    @Synchronized
    fun setProgress(progress: Double) {
        bar.progress = progress
    }

    @Synchronized
    fun updateTitle(builder: MessageBuilder?) {
        // Renders the compiled settings title with the given builder on each call, so placeholder
        // values can change between updates.
        bar.setTitle(settings.title.buildPlain(builder))
    }

    companion object {
        @JvmStatic
        fun from(section: ConfigSection?): BossBarSession? {
            // A missing section gives no session at all, not a default bar.
            return if (section == null) null else BossBarSession(BossBarSettings.fromSection(section))
        }
    }
}

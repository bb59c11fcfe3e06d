package org.renvaro.utils

import java.util.UUID
import org.bukkit.Bukkit
import org.bukkit.OfflinePlayer
import org.bukkit.entity.Player
import org.renvaro.constants.player.KingdomPlayer

/**
 * Kotlin shortcuts from ids and players to the server's and the plugin's player objects. The
 * plain functions beside the extensions serve callable references (`KingdomsBukkitExtensions::asOfflinePlayer`).
 */
object KingdomsBukkitExtensions {
    /**
     * The online player of this id, or null.
     */
    fun UUID.asPlayer(): Player? = Bukkit.getPlayer(this)

    fun UUID.asOfflinePlayer(): OfflinePlayer = Bukkit.getOfflinePlayer(this)

    fun UUID.asKingdomPlayer(): KingdomPlayer = KingdomPlayer.getKingdomPlayer(this)

    fun Player.asKingdomPlayer(): KingdomPlayer = KingdomPlayer.getKingdomPlayer(this)

    @JvmStatic
    fun asKingdomPlayer(player: OfflinePlayer): KingdomPlayer = KingdomPlayer.getKingdomPlayer(player)

    @JvmStatic
    @JvmName("offlinePlayerOf")
    fun asOfflinePlayer(id: UUID): OfflinePlayer = Bukkit.getOfflinePlayer(id)
}

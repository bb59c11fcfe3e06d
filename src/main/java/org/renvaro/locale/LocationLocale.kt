/*
 * Writes the parts of a location into a MessageBuilder as placeholders, each key starting with the
 * current prefix. Callers get a subclass from an of overload, which is chosen by the static type
 * of the argument. They may then set a prefix or a builder, and call build last. build runs the
 * subclass's parseEdits against the stored builder and returns that builder. With the prefix
 * "home-", for example, the x coordinate is written under the key "home-x".
 */
package org.renvaro.locale

import org.bukkit.Location
import org.renvaro.constants.land.location.SimpleChunkLocation
import org.renvaro.constants.land.location.SimpleLocation
import org.renvaro.locale.provider.MessageBuilder
import org.renvaro.utils.LocationUtils

abstract class LocationLocale {
    /**
     * Every subclass writes into this builder. withBuilder replaces it, so it must be called
     * before build to take effect.
     */
    internal var messageBuilder: MessageBuilder = MessageBuilder()
    internal var prefix: String = ""

    fun withPrefix(prefix: String): LocationLocale {
        this.prefix = prefix
        return this
    }

    fun withBuilder(messageBuilder: MessageBuilder): LocationLocale {
        this.messageBuilder = messageBuilder
        return this
    }

    internal abstract fun parseEdits()
    /**
     * Each call writes the placeholders again into the same builder.
     */
    fun build(): MessageBuilder {
        parseEdits()
        return messageBuilder
    }

    class SimpleLocationLocale(private val location: SimpleLocation) : LocationLocale() {
        override fun parseEdits() {
            messageBuilder
                .raw(prefix + "translated-world", LocationUtils.translateWorld(location.world))
                .raw(prefix + "world", location.world)
                .raw(prefix + 'x', location.x)
                .raw(prefix + 'y', location.y)
                .raw(prefix + 'z', location.z)
        }
    }

    class PreciseLocationLocale(private val location: Location) : LocationLocale() {
        override fun parseEdits() {
            // A location with no world gives an empty world name, which is then used for both the
            // translated and the raw world keys.
            val worldName = location.world?.name ?: ""
            messageBuilder.raw(prefix + "translated-world", LocationUtils.translateWorld(worldName))
                .raw(prefix + "world", worldName)
                .raw(prefix + 'x', location.x.toInt())
                .raw(prefix + 'y', location.y.toInt())
                .raw(prefix + 'z', location.z.toInt())
                .raw(prefix + "yaw", location.yaw.toInt())
                .raw(prefix + "pitch", location.pitch.toInt())
        }
    }

    /**
     * Writes only world, x and z, because a chunk location has no y placeholder here.
     */
    class SimpleChunkLocationLocale(private val chunkLocation: SimpleChunkLocation) : LocationLocale() {
        override fun parseEdits() {
            messageBuilder
                .raw(prefix + "translated-world", LocationUtils.translateWorld(chunkLocation.world))
                .raw(prefix + "world", chunkLocation.world)
                .raw(prefix + 'x', chunkLocation.x)
                .raw(prefix + 'z', chunkLocation.z)
        }
    }

    companion object {
        @JvmStatic
        fun of(location: SimpleLocation): LocationLocale {
            return SimpleLocationLocale(location)
        }

        @JvmStatic
        fun of(location: Location): LocationLocale {
            return PreciseLocationLocale(location)
        }

        @JvmStatic
        fun of(location: SimpleChunkLocation): LocationLocale {
            return SimpleChunkLocationLocale(location)
        }
    }
}

// Stands in for the plug-in maker's relocated helper library: org.renvaro.libs.xseries.XSound.
package org.renvaro.libs.xseries;

import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Sounds. The ones the code names are constants; sounds written in the configuration as
 * "[~]NAME[, volume[, pitch]]" may name any sound ("~" plays it at the player's place for everyone
 * near instead of to the player alone).
 */
public enum XSound {
    BLOCK_CHEST_OPEN, BLOCK_NOTE_BLOCK_CHIME;

    /** The server's key of the sound, such as "block.chest.open". */
    public String getKey() {
        return key(name());
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ENGLISH).replace('_', '.');
    }

    /** Plays the sound at the entity, with volume and pitch 1. */
    public void play(Entity entity) {
        new Record(this, entity, entity.getLocation(), 1, 1, !(entity instanceof Player)).play();
    }

    /** Plays a configured sound to the player; null or empty plays nothing. */
    public static void play(Player player, String sound) {
        Parsed parsed = Parsed.of(sound);
        if (parsed == null) return;
        if (parsed.atLocation) player.getWorld().playSound(player.getLocation(), parsed.key, parsed.volume, parsed.pitch);
        else player.playSound(player.getLocation(), parsed.key, parsed.volume, parsed.pitch);
    }

    /** Plays a configured sound at the location; null or empty plays nothing. */
    public static void play(Location location, String sound) {
        Parsed parsed = Parsed.of(sound);
        if (parsed != null) location.getWorld().playSound(location, parsed.key, parsed.volume, parsed.pitch);
    }

    private record Parsed(String key, float volume, float pitch, boolean atLocation) {
        static Parsed of(String sound) {
            if (sound == null || sound.isBlank() || sound.trim().equalsIgnoreCase("none")) return null;
            String text = sound.trim();
            boolean atLocation = text.startsWith("~");
            if (atLocation) text = text.substring(1);
            String[] parts = text.split(",");
            float volume = parts.length > 1 ? Float.parseFloat(parts[1].trim()) : 1;
            float pitch = parts.length > 2 ? Float.parseFloat(parts[2].trim()) : 1;
            String name = parts[0].trim().toUpperCase(Locale.ENGLISH).replace(' ', '_').replace('-', '_');
            return new Parsed(XSound.key(name), volume, pitch, atLocation);
        }
    }

    /** A sound to play: to a player (or at an entity) or at a location. */
    public static class Record {
        private final XSound sound;
        private final Entity player;
        private final Location location;
        private final float volume;
        private final float pitch;
        private final boolean playAtLocation;

        public Record(XSound sound, Entity player, Location location, float volume, float pitch, boolean playAtLocation) {
            this.sound = sound;
            this.player = player;
            this.location = location;
            this.volume = volume;
            this.pitch = pitch;
            this.playAtLocation = playAtLocation;
        }

        /** Plays it at its location, or at the entity's; a player alone hears it unless played at the location. */
        public void play() {
            Location at = location != null ? location : player.getLocation();
            if (!playAtLocation && player instanceof Player p) p.playSound(at, sound.getKey(), volume, pitch);
            else at.getWorld().playSound(at, sound.getKey(), volume, pitch);
        }
    }
}

package org.renvaro.utils;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.renvaro.main.Kingdoms;

public final class PaperUtils {
    private PaperUtils() {
    }

    /**
     * Loads the chunk of the location and holds it loaded with a plugin ticket for the given
     * seconds (e.g. before a delayed teleport there), then releases the ticket. The result of the
     * load is not waited for.
     */
    public static void prepareChunksIgnored(int seconds, Location location) {
        Chunk chunk = location.getChunk();
        chunk.load(true);
        chunk.addPluginChunkTicket(Kingdoms.get());
        Bukkit.getScheduler().runTaskLater(Kingdoms.get(), () -> chunk.removePluginChunkTicket(Kingdoms.get()), Math.max(1, seconds) * 20L);
    }
}

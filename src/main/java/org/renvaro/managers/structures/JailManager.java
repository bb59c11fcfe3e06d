package org.renvaro.managers.structures;

import org.bukkit.OfflinePlayer;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.objects.JailStructure;
import org.renvaro.constants.player.KingdomPlayer;

/**
 * Finds the jail cells players are kept in.
 */
public final class JailManager {
    private JailManager() {
    }

    /**
     * The jail structure at the player's jail cell, or null when the player is not jailed or the
     * cell is not loaded.
     */
    public static JailStructure getCell(OfflinePlayer player) {
        SimpleLocation cell = KingdomPlayer.getKingdomPlayer(player.getUniqueId()).getJailCell();
        if (cell == null) return null;
        Land land = Land.getLand(cell);
        if (land == null) return null;
        Structure structure = land.getStructures().get(cell);
        return structure instanceof JailStructure ? (JailStructure) structure : null;
    }
}

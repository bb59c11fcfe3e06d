// Stands in for org.bukkit.entity.Player: an online player (implemented by standin.StandInPlayer, which prints what it is shown).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.block.data.BlockData;

public interface Player extends HumanEntity, OfflinePlayer {
    String getDisplayName();

    void setDisplayName(String name);

    boolean isSneaking();

    void setSneaking(boolean sneak);

    boolean isFlying();

    void setFlying(boolean flying);

    boolean getAllowFlight();

    void setAllowFlight(boolean allow);

    void updateInventory();

    /** Shows the player a block that is not there (only the player's client sees it). */
    void sendBlockChange(Location location, BlockData data);

    boolean performCommand(String command);

    void chat(String message);

    void kickPlayer(String message);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    /** Shows a line above the hotbar (the form some hosts offer directly). */
    void sendActionBar(String message);

    void playSound(Location location, String sound, float volume, float pitch);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
}

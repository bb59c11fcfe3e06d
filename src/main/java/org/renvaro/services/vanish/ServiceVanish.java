package org.renvaro.services.vanish;

import org.bukkit.entity.Player;
import org.renvaro.services.Service;

/**
 * Represents external services that require vanish data.
 * 
 */
public interface ServiceVanish extends Service {

    /**
     * Gets whether {@code player} is vanished or not.
     * 
     * @param player the player to check.
     * @return true if vanished, false otherwise.
     */
    public boolean isVanished(Player player);

    /**
     * Gets whether {@code player} is invisible, invincible, and non-collidable.
     * 
     * @param player the player to check.
     * @return true if player in god mode, false otherwise.
     */
    public boolean isInGodMode(Player player);
}

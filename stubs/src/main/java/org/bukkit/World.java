// Stands in for org.bukkit.World: a world with a block map, chunks and entities (implemented by standin.StandInWorld).
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * Declares only part of Bukkit's World interface, which has many more methods, such as
 * getEnvironment and hasStorm; only these can be called on a world here.
 */
public interface World {
    String getName();

    UUID getUID();

    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);

    Block getHighestBlockAt(int x, int z);

    int getHighestBlockYAt(int x, int z);

    int getMinHeight();

    int getMaxHeight();

    Chunk getChunkAt(int x, int z);

    boolean isChunkLoaded(int x, int z);

    Location getSpawnLocation();

    long getFullTime();

    void setFullTime(long time);

    List<Entity> getEntities();

    List<Player> getPlayers();

    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

    Entity spawnEntity(Location location, EntityType type);

    <T extends Entity> T spawn(Location location, Class<T> type);

    Item dropItem(Location location, ItemStack item);

    Item dropItemNaturally(Location location, ItemStack item);

    LightningStrike strikeLightning(Location location);

    void playEffect(Location location, Effect effect, int data);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);

    void playSound(Location location, String sound, float volume, float pitch);
}

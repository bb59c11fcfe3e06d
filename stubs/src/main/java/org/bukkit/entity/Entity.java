// Stands in for org.bukkit.entity.Entity: anything in a world with a location (implemented by standin.StandInEntity).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.Metadatable;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

import java.util.List;
import java.util.UUID;

public interface Entity extends Metadatable, CommandSender {
    int getEntityId();

    UUID getUniqueId();

    EntityType getType();

    World getWorld();

    Location getLocation();

    boolean teleport(Location location);

    boolean teleport(Entity destination);

    void setRotation(float yaw, float pitch);

    Vector getVelocity();

    void setVelocity(Vector velocity);

    List<Entity> getNearbyEntities(double x, double y, double z);

    boolean isDead();

    boolean isValid();

    void remove();

    String getCustomName();

    void setCustomName(String name);

    boolean isCustomNameVisible();

    void setCustomNameVisible(boolean visible);

    int getFireTicks();

    void setFireTicks(int ticks);

    boolean hasGravity();

    void setGravity(boolean gravity);

    boolean isInvulnerable();

    void setInvulnerable(boolean invulnerable);

    List<Entity> getPassengers();

    Entity getPassenger();

    boolean setPassenger(Entity passenger);

    boolean addPassenger(Entity passenger);

    boolean eject();

    Entity getVehicle();

    PersistentDataContainer getPersistentDataContainer();
}

package org.renvaro.services.pets;

import java.util.UUID;

import org.bukkit.entity.Entity;
import org.renvaro.services.Service;

/**
 * Represents external services that require pet data.
 * 
 */
public interface ServicePet extends Service {

    /**
     * Gets the pet owner's UUID.
     * 
     * @param entity the pet to get the owner of.
     * @return owner's uuid of the pet.
     */
    public UUID getOwner(Entity entity);
}

// Stands in for org.bukkit.entity.LivingEntity: an entity with health, potion effects, equipment and attributes.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attributable;
import org.bukkit.block.Block;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface LivingEntity extends Entity, Attributable {
    double getHealth();

    void setHealth(double health);

    double getMaxHealth();

    void damage(double amount);

    void damage(double amount, Entity source);

    double getEyeHeight();

    Location getEyeLocation();

    List<Block> getLastTwoTargetBlocks(Set<Material> transparent, int maxDistance);

    boolean addPotionEffect(PotionEffect effect);

    boolean addPotionEffect(PotionEffect effect, boolean force);

    boolean addPotionEffects(Collection<PotionEffect> effects);

    boolean hasPotionEffect(PotionEffectType type);

    void removePotionEffect(PotionEffectType type);

    Collection<PotionEffect> getActivePotionEffects();

    EntityEquipment getEquipment();

    boolean isCollidable();

    void setCollidable(boolean collidable);

    boolean isInvisible();

    void setInvisible(boolean invisible);

    LivingEntity getKiller();
}

// Stands in for org.bukkit.entity.Creature: a living entity that can target others.
package org.bukkit.entity;

public interface Creature extends LivingEntity {
    LivingEntity getTarget();

    void setTarget(LivingEntity target);
}

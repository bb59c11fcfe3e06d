// Stands in for org.bukkit.entity.EvokerFangs: fangs with the living entity that summoned them.
package org.bukkit.entity;

public interface EvokerFangs extends Entity {
    LivingEntity getOwner();

    void setOwner(LivingEntity owner);
}

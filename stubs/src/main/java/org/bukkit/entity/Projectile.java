// Stands in for org.bukkit.entity.Projectile: a shot entity with its shooter.
package org.bukkit.entity;

public interface Projectile extends Entity {
    LivingEntity getShooter();

    void setShooter(LivingEntity shooter);
}

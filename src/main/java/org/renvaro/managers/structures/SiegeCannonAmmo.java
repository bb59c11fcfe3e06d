package org.renvaro.managers.structures;

import org.renvaro.utils.config.ConfigSection;

/**
 * One siege-cannon projectile (a "projectiles.&lt;id&gt;" section of the cannon's style): what it adds to
 * the cannon's knockback, damage, explosion radius and shield damage ("shield-damage" is a time).
 * Unset values add nothing.
 */
public class SiegeCannonAmmo {
    private final double knockback;
    private final double damage;
    private final double explosionRadius;
    private final long shieldDamage;

    public SiegeCannonAmmo(ConfigSection projectile) {
        this.knockback = projectile.getDouble("knockback");
        this.damage = projectile.getDouble("damage");
        this.explosionRadius = projectile.getDouble("explosion-radius");
        Long shield = projectile.getTime("shield-damage", null);
        this.shieldDamage = shield == null ? 0 : shield;
    }

    public double getKnockback() {
        return knockback;
    }

    public double getDamage() {
        return damage;
    }

    public double getExplosionRadius() {
        return explosionRadius;
    }

    /**
     * In milliseconds.
     */
    public long getShieldDamage() {
        return shieldDamage;
    }
}

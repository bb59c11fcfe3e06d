/*
 * Healing turret type. It is built as a plain Turret, targets only living entities below their
 * maximum health, and on each activation adds the style's "heal" amount at the turret's level,
 * capped at full health. It then applies the turret's potion effects, shows the particle above the
 * target's feet, and always reports success.
 */
package org.renvaro.constants.land.turrets.types;

import org.bukkit.entity.LivingEntity;
import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.land.turrets.TurretStyle;
import org.renvaro.constants.land.turrets.TurretType;
import org.renvaro.events.items.turrets.TurretActivateEvent;
import org.renvaro.libs.xseries.particles.ParticleDisplay;

/**
 * Heals a hurt friend by its "heal" amount and gives it the turret's effects.
 */
public class TurretHealing extends TurretTypeRanged {
    public TurretHealing() {
        super("healing", false, true);
    }

    /**
     * Healing turrets have no ammo and no manual control.
     */
    @Override
    public Turret build(KingdomItemBuilder<Turret, TurretStyle, TurretType> builder) {
        // A plain Turret, not a RangedTurret, so it has no ammo count, manual flag or operator.
        return new Turret(builder.getStyle(), builder.getLocation());
    }

    @Override
    public boolean canTarget(Turret turret, LivingEntity target) {
        // Targets at full health are skipped, so the turret does not heal or buff them.
        return target.getHealth() < target.getMaxHealth();
    }

    @Override
    public boolean activate(TurretActivateEvent e) {
        Turret turret = e.getTurret();
        LivingEntity target = e.getTarget();
        double heal = turret.eval("heal", e.getKingdom(), turret.getLevel());
        // The health is capped at the maximum: 15 of 20 health plus a heal of 8 gives 20.
        target.setHealth(Math.min(target.getMaxHealth(), target.getHealth() + heal));
        target.addPotionEffects(turret.getEffects());

        ParticleDisplay particle = turret.getParticle();
        // The particle appears one block above the target's feet.
        if (particle != null) particle.spawn(target.getLocation().add(0, 1, 0));
        return true;
    }
}

/*
 * Arrow turret type. activate aims from the origin at the target's eyes, spawns an arrow one block
 * along that line, and sets its velocity to the style's "speed" at the turret's level. It tags the
 * arrow with its turret and kingdom so code reading the metadata keys can link a hit back to them,
 * and it always reports success.
 */
package org.renvaro.constants.land.turrets.types;

import org.bukkit.Location;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.LivingEntity;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.events.items.turrets.TurretActivateEvent;
import org.renvaro.libs.xseries.particles.ParticleDisplay;
import org.renvaro.main.Kingdoms;

/**
 * Shoots an arrow at an enemy. The arrow carries its turret and kingdom, and its hit is handled by
 * the turret factory (damage, effects, knockback, fire).
 */
public class TurretArrow extends TurretTypeRanged {
    public TurretArrow() {
        super("arrow", true, false);
    }

    @Override
    public boolean activate(TurretActivateEvent e) {
        Turret turret = e.getTurret();
        LivingEntity target = e.getTarget();
        Location origin = e.getOrigin();
        // A unit vector from the origin toward the target's eyes.
        Vector direction = target.getEyeLocation().toVector().subtract(origin.toVector()).normalize();

        // The arrow starts one block along that vector rather than at the origin itself.
        Arrow arrow = origin.getWorld().spawn(origin.clone().add(direction), Arrow.class);
        // The velocity's length is the speed: a "speed" of 2 moves the arrow 2 blocks per tick.
        arrow.setVelocity(direction.multiply(turret.eval("speed", e.getKingdom(), turret.getLevel())));
        // Both values are stored under the plugin instance and can be read back from the arrow by
        // these keys.
        arrow.setMetadata("TURRET_ORIGIN", new FixedMetadataValue(Kingdoms.get(), turret));
        arrow.setMetadata("TURRET_KINGDOM", new FixedMetadataValue(Kingdoms.get(), e.getKingdom()));

        ParticleDisplay particle = turret.getParticle();
        if (particle != null) particle.spawn(origin);
        return true;
    }
}

package org.renvaro.constants.land.turrets.types;

import org.bukkit.Location;
import org.bukkit.util.Vector;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.events.items.turrets.TurretActivateEvent;
import org.renvaro.libs.xseries.particles.ParticleDisplay;

/**
 * Burns an enemy with a beam: the turret's damage, effects, knockback and fire reach the target
 * at once.
 */
public class TurretInferno extends TurretTypeRanged {
    public TurretInferno() {
        super("inferno", true, false);
    }

    @Override
    public boolean activate(TurretActivateEvent e) {
        Turret turret = e.getTurret();
        turret.activate(e.getTarget(), e.getKingdom());
        turret.damage(e);

        ParticleDisplay particle = turret.getParticle();
        if (particle != null) {
            // The beam: one particle every half block from the turret to the target.
            Location from = e.getOrigin();
            Vector line = e.getTarget().getEyeLocation().toVector().subtract(from.toVector());
            double length = line.length();
            Vector step = line.normalize().multiply(0.5);
            Location point = from.clone();
            for (double walked = 0; walked < length; walked += 0.5) particle.spawn(point.add(step));
        }
        return true;
    }
}

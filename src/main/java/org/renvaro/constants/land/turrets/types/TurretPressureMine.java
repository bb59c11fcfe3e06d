package org.renvaro.constants.land.turrets.types;

import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.land.turrets.TurretStyle;
import org.renvaro.constants.land.turrets.TurretType;
import org.renvaro.constants.land.turrets.objects.MineTurret;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.events.items.turrets.TurretActivateEvent;
import org.renvaro.libs.xseries.particles.ParticleDisplay;

/**
 * A mine on a pressure plate: it goes off on the enemy that steps on it (see the turret factory),
 * with the turret's damage, effects, knockback and fire.
 */
public class TurretPressureMine extends TurretType {
    public TurretPressureMine() {
        super("pressure-mine", true, false);
    }

    /**
     * A new mine has the "durability" of its style at level 1.
     */
    @Override
    public MineTurret build(KingdomItemBuilder<Turret, TurretStyle, TurretType> builder) {
        MineTurret mine = new MineTurret(builder.getStyle(), builder.getLocation());
        mine.setDurability((int) mine.eval("durability", null, mine.getLevel()));
        return mine;
    }

    @Override
    public void deserialize(Turret item, DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(item, context);
        ((MineTurret) item).setDurability(context.getDataProvider().getInt("durability"));
    }

    @Override
    public boolean activate(TurretActivateEvent e) {
        Turret turret = e.getTurret();
        turret.activate(e.getTarget(), e.getKingdom());
        turret.damage(e);

        ParticleDisplay particle = turret.getParticle();
        if (particle != null) particle.spawn(e.getOrigin());
        return true;
    }
}

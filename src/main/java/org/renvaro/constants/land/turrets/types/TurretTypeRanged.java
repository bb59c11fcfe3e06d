package org.renvaro.constants.land.turrets.types;

import org.bukkit.entity.LivingEntity;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.land.turrets.TurretStyle;
import org.renvaro.constants.land.turrets.TurretType;
import org.renvaro.constants.land.turrets.objects.RangedTurret;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;

/**
 * Base of the turret types that look for targets in their range on each turret update. They
 * build {@link RangedTurret}s (ammo, manual control) unless a type builds plain turrets.
 */
public abstract class TurretTypeRanged extends TurretType {
    public TurretTypeRanged(String name, boolean enemies, boolean friends) {
        super(name, enemies, friends);
    }

    /**
     * Whether the turret has something to do to this otherwise valid target.
     */
    public boolean canTarget(Turret turret, LivingEntity target) {
        return true;
    }

    @Override
    public Turret build(KingdomItemBuilder<Turret, TurretStyle, TurretType> builder) {
        return new RangedTurret(builder.getStyle(), builder.getLocation());
    }

    @Override
    public void deserialize(Turret item, DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(item, context);
        if (!(item instanceof RangedTurret)) return;
        RangedTurret turret = (RangedTurret) item;
        SectionableDataGetter data = context.getDataProvider();
        turret.setAmmo(data.getInt("ammo"));
        turret.setManual(data.getBoolean("manual"));
    }
}

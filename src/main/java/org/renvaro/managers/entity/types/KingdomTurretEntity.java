/*
 * Ties an entity to a turret, taking its land from the turret and, through KingdomLandEntity, its
 * kingdom from that land.
 */
package org.renvaro.managers.entity.types;

import java.util.Objects;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.renvaro.constants.land.turrets.Turret;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class KingdomTurretEntity extends KingdomLandEntity {
  private final @NonNull Turret turret;

  public KingdomTurretEntity(@NonNull Entity entity, @NonNull Turret turret, @Nullable LivingEntity target) {
    // The null check sits inside the super argument, so it runs before getLand.
    super(entity, Objects.requireNonNull(turret, "Kingdom entity's turret cannot be null").getLand(), target);
    this.turret = turret;
  }

  public @NonNull Turret getTurret() {
    return turret;
  }
}

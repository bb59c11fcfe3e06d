/*
 * Adds the claimed land an entity belongs to, and always takes the kingdom from that land so the
 * two stay consistent.
 */
package org.renvaro.managers.entity.types;

import java.util.Objects;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.renvaro.constants.land.Land;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class KingdomLandEntity extends KingdomEntity {

  private final @NonNull Land land;

  public KingdomLandEntity(@NonNull Entity entity, @NonNull Land land, @Nullable LivingEntity target) {
    // The land is null-checked inside the super argument because no statement can run before
    // super.
    super(entity, java.util.Objects.requireNonNull(land, "Kingdom entity's land cannot be null").getKingdom(), target);
    this.land = land;
  }

  public @NonNull Land getLand() {
    return land;
  }
}

/*
 * Wraps an entity acting as an invasion's champion and ties it to that invasion. The land is
 * resolved once, from the chunk of the invasion's start location, and KingdomLandEntity then takes
 * the entity's kingdom from that land.
 */
package org.renvaro.managers.entity.types;

import java.util.Objects;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.managers.invasions.Invasion;

public class KingdomChampionEntity extends KingdomLandEntity {
  private final @NonNull Invasion invasion;

  public KingdomChampionEntity(@NonNull Entity entity, @NonNull Invasion invasion, @Nullable LivingEntity target) {
    super(entity, SimpleChunkLocation.of(invasion.getStartLocation()).getLand(), target);
    this.invasion = java.util.Objects.requireNonNull(invasion, "Kingdom champion's invasion cannot be null");
  }

  public @NonNull Invasion getInvasion() {
    return invasion;
  }
}

/*
 * Base holder that pairs a game entity with the kingdom it fights for and an optional current
 * target, the only field that can change after construction. When ReflectionUtils reports support
 * for version 13, the constructor also adjusts illagers and zombies once.
 */
package org.renvaro.managers.entity.types;

import java.util.Objects;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Illager;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Zombie;
import org.renvaro.constants.group.Kingdom;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.libs.xseries.ReflectionUtils;

public class KingdomEntity {
  private final @NonNull Entity entity;
  private final @NonNull Kingdom kingdom;
  /**
   * Starts as the constructor's LivingEntity, but setTarget accepts any Entity, and null means no
   * target.
   */
  private @Nullable Entity target;

  public KingdomEntity(@NonNull Entity entity, @NonNull Kingdom kingdom, @Nullable LivingEntity target) {
    this.entity = java.util.Objects.requireNonNull(entity, "Kingdom entity cannot be null");
    this.kingdom = java.util.Objects.requireNonNull(kingdom, "Kingdom entity's kingdom cannot be null");
    this.target = target;

    // Stop illagers from leading patrols and zombies from converting
    if (ReflectionUtils.supports(13)) {
      if (this.entity instanceof Illager) ((Illager) this.entity).setPatrolLeader(false);
      // Integer.MAX_VALUE ticks keeps the conversion countdown from running out.
      if (this.entity instanceof Zombie) ((Zombie) this.entity).setConversionTime(Integer.MAX_VALUE);
    }
  }

  public @NonNull Entity getEntity() {
    return entity;
  }

  public @NonNull Kingdom getKingdom() {
    return kingdom;
  }

  public @Nullable Entity getTarget() {
    return target;
  }

  public void setTarget(@Nullable Entity target) {
    this.target = target;
  }
}

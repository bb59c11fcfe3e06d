/*
 * Wraps an entity sent as reinforcement for an invasion's champion, fighting for the defending
 * kingdom with the invading player as its first target.
 */
package org.renvaro.managers.entity.types;

import java.util.Objects;

import org.bukkit.entity.Entity;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.jetbrains.annotations.NotNull;
import org.renvaro.managers.invasions.Invasion;

public class KingdomChampionReinforcementsEntity extends KingdomEntity {
  private final @NonNull Invasion invasion;

  public KingdomChampionReinforcementsEntity(@NonNull Entity entity, @NonNull Invasion invasion) {
    // requireNonNull runs inside the argument list, so a null invasion is rejected before
    // getDefender is called on it.
    super(entity, Objects.requireNonNull(invasion, "Invasion cannot be null").getDefender(), invasion.getInvaderPlayer());
    this.invasion = invasion;
  }

  public @NotNull Invasion getInvasion() {
    return invasion;
  }
}

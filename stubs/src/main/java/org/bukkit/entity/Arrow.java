// Stands in for org.bukkit.entity.Arrow.
package org.bukkit.entity;

public interface Arrow extends Projectile {
}

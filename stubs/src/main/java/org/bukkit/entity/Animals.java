// Stands in for org.bukkit.entity.Animals: an animal.
package org.bukkit.entity;

public interface Animals extends Creature {
}

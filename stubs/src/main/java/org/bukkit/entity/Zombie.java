// Stands in for org.bukkit.entity.Zombie: a monster with a conversion timer.
package org.bukkit.entity;

public interface Zombie extends Monster {
    int getConversionTime();

    void setConversionTime(int time);
}

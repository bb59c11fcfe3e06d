// Stands in for org.bukkit.entity.Fireball: a projectile with a direction and an explosion yield.
package org.bukkit.entity;

import org.bukkit.util.Vector;

public interface Fireball extends Projectile {
    Vector getDirection();

    void setDirection(Vector direction);

    float getYield();

    void setYield(float yield);
}

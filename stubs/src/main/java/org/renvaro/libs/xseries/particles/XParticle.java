// Stands in for the plug-in maker's relocated helper library: org.renvaro.libs.xseries.particles.XParticle.
package org.renvaro.libs.xseries.particles;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/** Particle shapes drawn over time. */
public final class XParticle {
    private XParticle() {
    }

    /**
     * Draws a helix of strings around the display's location, climbing rate blocks a tick up to
     * height: each string turns by rotationRate radians per block; the radius starts at radius and
     * grows by extension per block, shrinking to nothing at the top with fadeUp and growing from
     * nothing at the bottom with fadeDown. Each particle gets the speed as its extra value.
     */
    public static BukkitTask helix(Plugin plugin, int strings, double radius, double rate, double extension, int height,
                                   double speed, double rotationRate, boolean fadeUp, boolean fadeDown, ParticleDisplay display) {
        Location center = display.getLocation().clone();
        ParticleDisplay particle = display.clone().withExtra(speed);
        return new BukkitRunnable() {
            double y;

            @Override
            public void run() {
                double fraction = y / height;
                double r = radius + extension * y;
                if (fadeUp) r *= 1 - fraction;
                if (fadeDown) r *= fraction;
                for (int i = 0; i < strings; i++) {
                    double angle = y * rotationRate + 2 * Math.PI * i / strings;
                    particle.spawn(center.clone().add(r * Math.cos(angle), y, r * Math.sin(angle)));
                }
                y += rate;
                if (y > height) cancel();
            }
        }.runTaskTimerAsynchronously(plugin, 0L, 1L);
    }
}

// Stands in for the plug-in maker's relocated helper library: org.renvaro.libs.xseries.particles.ParticleDisplay.
package org.renvaro.libs.xseries.particles;

import java.awt.Color;
import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.util.Vector;

/**
 * How to show a particle: the particle, where, how many, the random offset on each axis and the
 * extra value (usually the speed). A directional display sends its one particle along the offset
 * (count 0, as the game does); a colored one is a REDSTONE dust of a color and size.
 */
public class ParticleDisplay implements Cloneable {
    private Particle particle;
    private Location location;
    private int count = 1;
    private double offsetX, offsetY, offsetZ;
    private double extra;
    private boolean directional;
    private Color color;
    private float size = 1;

    public ParticleDisplay(Particle particle, Location location) {
        this.particle = particle;
        this.location = location;
    }

    public static ParticleDisplay of(Particle particle) {
        return new ParticleDisplay(particle, null);
    }

    public static ParticleDisplay simple(Location location, Particle particle) {
        return new ParticleDisplay(particle, location);
    }

    public static ParticleDisplay colored(Location location, Color color, float size) {
        ParticleDisplay display = new ParticleDisplay(Particle.REDSTONE, location);
        display.color = color;
        display.size = size;
        return display;
    }

    /**
     * Reads "particle" (a Particle name, default FLAME), "count", "offset" ("x, y, z" or one number
     * for all three), "extra" (or "speed"), "directional" and "color" ("r, g, b" with "size").
     */
    public static ParticleDisplay fromConfig(ConfigurationSection config) {
        String name = config.getString("particle");
        ParticleDisplay display = of(name == null ? Particle.FLAME : Particle.valueOf(name.trim().toUpperCase(Locale.ENGLISH)));
        if (config.contains("count")) display.count = config.getInt("count");
        String offset = config.getString("offset");
        if (offset != null) {
            String[] parts = offset.split(",");
            if (parts.length >= 3) display.offset(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[2].trim()));
            else display.offset(Double.parseDouble(parts[0].trim()));
        }
        if (config.contains("extra")) display.extra = config.getDouble("extra");
        else if (config.contains("speed")) display.extra = config.getDouble("speed");
        if (config.getBoolean("directional")) display.directional = true;
        String color = config.getString("color");
        if (color != null) {
            String[] rgb = color.split(",");
            display.particle = Particle.REDSTONE;
            display.color = new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim()));
            if (config.contains("size")) display.size = (float) config.getDouble("size");
        }
        return display;
    }

    public Particle getParticle() {
        return particle;
    }

    public Location getLocation() {
        return location;
    }

    public ParticleDisplay withLocation(Location location) {
        this.location = location;
        return this;
    }

    public ParticleDisplay withCount(int count) {
        this.count = count;
        return this;
    }

    public ParticleDisplay withExtra(double extra) {
        this.extra = extra;
        return this;
    }

    public ParticleDisplay offset(double x, double y, double z) {
        offsetX = x;
        offsetY = y;
        offsetZ = z;
        return this;
    }

    public ParticleDisplay offset(double offset) {
        return offset(offset, offset, offset);
    }

    public ParticleDisplay directional() {
        directional = true;
        return this;
    }

    /** Sends the particle along the direction (a directional display with the direction as offset). */
    public ParticleDisplay withDirection(Vector direction) {
        directional = true;
        return offset(direction.getX(), direction.getY(), direction.getZ());
    }

    /** Shows it at its location; nothing happens without one. */
    public void spawn() {
        if (location != null) spawn(location);
    }

    /** Shows it at its location moved by x, y, z. */
    public void spawn(double x, double y, double z) {
        if (location != null) spawn(location.clone().add(x, y, z));
    }

    public void spawn(Location location) {
        if (location == null || location.getWorld() == null) return;
        location.getWorld().spawnParticle(particle, location, directional ? 0 : count, offsetX, offsetY, offsetZ, extra);
    }

    @Override
    public ParticleDisplay clone() {
        try {
            ParticleDisplay display = (ParticleDisplay) super.clone();
            if (location != null) display.location = location.clone();
            return display;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "ParticleDisplay{" + particle + (color != null ? " " + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + " size " + size : "")
                + ", count " + count + ", offset " + offsetX + "," + offsetY + "," + offsetZ + ", extra " + extra
                + (directional ? ", directional" : "") + (location != null ? ", at " + location : "") + '}';
    }
}

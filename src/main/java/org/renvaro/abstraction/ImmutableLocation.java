package org.renvaro.abstraction;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

/**
 * A location that cannot be changed, for locations kept by groups (homes) that callers must not
 * move by accident. {@link #clone()} gives a normal, mutable location.
 */
public final class ImmutableLocation extends Location {
    private ImmutableLocation(Location location) {
        super(location.getWorld(), location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    /**
     * @return an immutable copy, the same object if it already is one, or null for null
     */
    public static ImmutableLocation of(Location location) {
        if (location == null) return null;
        if (location instanceof ImmutableLocation) return (ImmutableLocation) location;
        return new ImmutableLocation(location);
    }

    private static UnsupportedOperationException immutable() {
        return new UnsupportedOperationException("Cannot change an immutable location; clone it first");
    }

    @Override
    public void setWorld(World world) {
        throw immutable();
    }

    @Override
    public void setX(double x) {
        throw immutable();
    }

    @Override
    public void setY(double y) {
        throw immutable();
    }

    @Override
    public void setZ(double z) {
        throw immutable();
    }

    @Override
    public void setYaw(float yaw) {
        throw immutable();
    }

    @Override
    public void setPitch(float pitch) {
        throw immutable();
    }

    @Override
    public Location add(double x, double y, double z) {
        throw immutable();
    }

    @Override
    public Location add(Vector vector) {
        throw immutable();
    }

    @Override
    public Location clone() {
        return new Location(getWorld(), getX(), getY(), getZ(), getYaw(), getPitch());
    }
}

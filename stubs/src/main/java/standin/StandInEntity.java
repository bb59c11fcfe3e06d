// Stands in for the game server's entity (org.bukkit.entity.Entity): location, velocity, metadata, passengers, persistent data.
package standin;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class StandInEntity implements Entity {
    private static final AtomicInteger IDS = new AtomicInteger();

    private final int id = IDS.incrementAndGet();
    private final UUID uuid;
    private final EntityType type;
    private final Map<String, List<MetadataValue>> metadata = new ConcurrentHashMap<>();
    private final List<Entity> passengers = new CopyOnWriteArrayList<>();
    private final StandInDataContainer data = new StandInDataContainer();
    protected volatile StandInWorld world;
    protected volatile Location location;
    private volatile Vector velocity = new Vector();
    private volatile Entity vehicle;
    private volatile String customName;
    private volatile boolean customNameVisible;
    private volatile int fireTicks;
    private volatile boolean gravity = true;
    private volatile boolean invulnerable;
    private volatile boolean removed;

    protected StandInEntity(StandInWorld world, Location location, EntityType type, UUID uuid) {
        this.world = world;
        this.location = location.clone();
        this.location.setWorld(world);
        this.type = type;
        this.uuid = uuid;
    }

    @Override
    public int getEntityId() {
        return id;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public String getName() {
        if (customName != null) return customName;
        StringBuilder sb = new StringBuilder();
        for (String word : type.name().toLowerCase(Locale.ROOT).split("_")) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }

    @Override
    public Server getServer() {
        return world.getServer();
    }

    /** Moves the entity (and its passengers) without events; players override this to fire their teleport events. */
    @Override
    public boolean teleport(Location destination) {
        if (removed) return false;
        moveTo(destination);
        return true;
    }

    protected void moveTo(Location destination) {
        StandInWorld target = destination.getWorld() == null ? world : (StandInWorld) destination.getWorld();
        Location to = destination.clone();
        to.setWorld(target);
        if (target != world) {
            world.removeEntity(this);
            world = target;
            target.addEntity(this);
        }
        location = to;
        target.getChunkAt(to.getBlockX() >> 4, to.getBlockZ() >> 4);
        for (Entity passenger : passengers) {
            if (passenger instanceof StandInEntity p) p.moveTo(to);
        }
    }

    @Override
    public boolean teleport(Entity destination) {
        return teleport(destination.getLocation());
    }

    @Override
    public void setRotation(float yaw, float pitch) {
        Location l = location.clone();
        l.setYaw(yaw);
        l.setPitch(pitch);
        location = l;
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> result = new ArrayList<>(world.getNearbyEntities(location, x, y, z));
        result.remove(this);
        return result;
    }

    @Override
    public boolean isDead() {
        return removed;
    }

    @Override
    public boolean isValid() {
        return !removed;
    }

    @Override
    public void remove() {
        if (removed) return;
        removed = true;
        eject();
        if (vehicle instanceof StandInEntity v) v.passengers.remove(this);
        vehicle = null;
        world.removeEntity(this);
    }

    /** Marks a dead entity as gone from its world. */
    protected void markRemoved(boolean removed) {
        this.removed = removed;
    }

    @Override
    public String getCustomName() {
        return customName;
    }

    @Override
    public void setCustomName(String name) {
        this.customName = name;
    }

    @Override
    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    @Override
    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    @Override
    public int getFireTicks() {
        return fireTicks;
    }

    @Override
    public void setFireTicks(int ticks) {
        this.fireTicks = ticks;
    }

    @Override
    public boolean hasGravity() {
        return gravity;
    }

    @Override
    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    @Override
    public boolean isInvulnerable() {
        return invulnerable;
    }

    @Override
    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    @Override
    public List<Entity> getPassengers() {
        return new ArrayList<>(passengers);
    }

    @Override
    public Entity getPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    /** Replaces the passengers with this one. */
    @Override
    public boolean setPassenger(Entity passenger) {
        eject();
        return addPassenger(passenger);
    }

    @Override
    public boolean addPassenger(Entity passenger) {
        // No mount or dismount event is fired while passengers change, unlike on the server.
        if (passenger == this || !(passenger instanceof StandInEntity p) || p.removed) return false;
        if (p.vehicle instanceof StandInEntity old) old.passengers.remove(p);
        p.vehicle = this;
        passengers.add(p);
        p.moveTo(location);
        return true;
    }

    @Override
    public boolean eject() {
        if (passengers.isEmpty()) return false;
        for (Entity passenger : passengers) {
            if (passenger instanceof StandInEntity p) p.vehicle = null;
        }
        passengers.clear();
        return true;
    }

    @Override
    public Entity getVehicle() {
        return vehicle;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    // ---- metadata

    @Override
    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
        values.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }

    @Override
    public List<MetadataValue> getMetadata(String key) {
        return new ArrayList<>(metadata.getOrDefault(key, List.of()));
    }

    @Override
    public boolean hasMetadata(String key) {
        List<MetadataValue> values = metadata.get(key);
        return values != null && !values.isEmpty();
    }

    @Override
    public void removeMetadata(String key, Plugin owningPlugin) {
        List<MetadataValue> values = metadata.get(key);
        if (values != null) values.removeIf(v -> v.getOwningPlugin() == owningPlugin);
    }

    // ---- command sender: entities other than players ignore messages and hold only default permissions

    @Override
    public void sendMessage(String message) {
    }

    @Override
    public void sendMessage(String... messages) {
        for (String message : messages) sendMessage(message);
    }

    @Override
    public boolean hasPermission(String name) {
        return world.getServer().getPluginManager().hasDefaultPermission(name, isOp());
    }

    @Override
    public boolean isPermissionSet(String name) {
        // This stub always answers false, even for a registered permission whose default applies
        // to non-operators, which the server reports as set.
        return false;
    }

    @Override
    public boolean isOp() {
        return false;
    }

    @Override
    public void setOp(boolean op) {
        throw new UnsupportedOperationException("Only players can be operators");
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getName() + " #" + id + " at " + location.getX() + "," + location.getY() + ","
                + location.getZ() + "}";
    }
}

// Stands in for the game server's living entity (org.bukkit.entity.LivingEntity): health, attributes, potion effects, equipment.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public abstract class StandInLivingEntity extends StandInEntity implements LivingEntity {
    private final Map<Attribute, Instance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final StandInEquipment equipment;
    private volatile double health;
    private volatile boolean collidable = true;
    private volatile boolean invisible;
    private volatile LivingEntity killer;

    protected StandInLivingEntity(StandInWorld world, Location location, EntityType type, UUID uuid) {
        super(world, location, type, uuid);
        this.health = Attribute.GENERIC_MAX_HEALTH.getDefaultValue();
        this.equipment = new StandInEquipment();
    }

    @Override
    public synchronized AttributeInstance getAttribute(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, Instance::new);
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        if (health < 0 || health > getMaxHealth()) {
            throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + "(" + health + ")");
        }
        this.health = health;
        if (health == 0 && !isDead()) die();
    }

    @Override
    public double getMaxHealth() {
        return getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
    }

    /** Fires EntityDamageEvent (cause CUSTOM) and, unless cancelled, takes the event's damage from the health. */
    @Override
    public void damage(double amount) {
        damage(new EntityDamageEvent(this, EntityDamageEvent.DamageCause.CUSTOM, amount), null);
    }

    /** Fires EntityDamageByEntityEvent (cause ENTITY_ATTACK) and, unless cancelled, takes the event's damage from the health. */
    @Override
    public void damage(double amount, Entity source) {
        damage(new EntityDamageByEntityEvent(source, this, EntityDamageEvent.DamageCause.ENTITY_ATTACK, amount), source);
    }

    /** True while nothing can hurt the entity (players override this for creative and spectator mode). */
    protected boolean ignoresDamage() {
        return isInvulnerable();
    }

    void damage(EntityDamageEvent event, Entity source) {
        if (isDead() || ignoresDamage()) return;
        getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        if (source instanceof LivingEntity living) killer = living;
        health = Math.max(0, health - event.getFinalDamage());
        if (health == 0) die();
    }

    /**
     * Death: fires the death event with the mob's loot (a zombie's: rotten flesh, and 5 exp when a player killed it; other mobs' none), drops what
     * it lists, prints what was dropped ("[world] ZOMBIE 7 dropped [ROTTEN_FLESH x1], 5 exp") and removes the entity
     * (players override this).
     */
    protected void die() {
        boolean zombie = this instanceof org.bukkit.entity.Zombie;
        List<ItemStack> drops = new ArrayList<>(zombie ? List.of(new ItemStack(Material.ROTTEN_FLESH)) : List.of());
        EntityDeathEvent event = new EntityDeathEvent(this, drops, zombie && killer instanceof org.bukkit.entity.Player ? 5 : 0);
        getServer().getPluginManager().callEvent(event);
        List<String> dropped = new ArrayList<>();
        for (ItemStack drop : event.getDrops()) {
            if (drop != null && drop.getType() != Material.AIR) {
                world.dropItem(location, drop);
                dropped.add(drop.getType() + " x" + drop.getAmount());
            }
        }
        world.getServer().print("world", getType() + " " + getEntityId() + " dropped " + dropped + ", " + event.getDroppedExp() + " exp");
        remove();
    }

    @Override
    public LivingEntity getKiller() {
        return killer;
    }

    @Override
    public double getEyeHeight() {
        return 1.62;
    }

    @Override
    public Location getEyeLocation() {
        return getLocation().add(0, getEyeHeight(), 0);
    }

    /** Walks along the line of sight in small steps: the last transparent block and the first other block (or the last at maxDistance). */
    @Override
    public List<Block> getLastTwoTargetBlocks(Set<Material> transparent, int maxDistance) {
        Location eye = getEyeLocation();
        Vector step = eye.getDirection().multiply(0.05);
        List<Block> seen = new ArrayList<>();
        Location at = eye.clone();
        for (double travelled = 0; travelled <= Math.min(maxDistance, 120); travelled += 0.05) {
            Block block = at.getBlock();
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(block)) {
                seen.add(block);
                Material type = block.getType();
                boolean passes = transparent == null ? type == Material.AIR : transparent.contains(type);
                if (!passes) break;
            }
            at.add(step);
        }
        return new ArrayList<>(seen.subList(Math.max(0, seen.size() - 2), seen.size()));
    }

    // ---- potion effects

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        return addPotionEffect(effect, false);
    }

    /** Without force an existing effect of the type stays if it is stronger, or as strong and longer. */
    @Override
    public synchronized boolean addPotionEffect(PotionEffect effect, boolean force) {
        PotionEffect existing = effects.get(effect.getType());
        if (existing != null && !force && (existing.getAmplifier() > effect.getAmplifier()
                || existing.getAmplifier() == effect.getAmplifier() && existing.getDuration() > effect.getDuration())) {
            return false;
        }
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public boolean addPotionEffects(Collection<PotionEffect> effects) {
        boolean all = true;
        for (PotionEffect effect : effects) all &= addPotionEffect(effect);
        return all;
    }

    @Override
    public synchronized boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    @Override
    public synchronized void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    @Override
    public synchronized Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    // ---- equipment and flags

    @Override
    public EntityEquipment getEquipment() {
        return equipment;
    }

    @Override
    public boolean isCollidable() {
        return collidable;
    }

    @Override
    public void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    @Override
    public boolean isInvisible() {
        return invisible;
    }

    @Override
    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    /** One attribute's base value (no modifiers are kept); lowering the max health lowers the health with it. */
    private final class Instance implements AttributeInstance {
        private final Attribute attribute;
        private volatile double base;

        Instance(Attribute attribute) {
            this.attribute = attribute;
            this.base = attribute.getDefaultValue();
        }

        @Override
        public Attribute getAttribute() {
            return attribute;
        }

        @Override
        public double getBaseValue() {
            return base;
        }

        @Override
        public void setBaseValue(double value) {
            base = value;
            if (attribute == Attribute.GENERIC_MAX_HEALTH && health > value) health = value;
        }

        @Override
        public double getValue() {
            return base;
        }

        @Override
        public double getDefaultValue() {
            return attribute.getDefaultValue();
        }
    }
}

// Stands in for the game server's non-player entities: armor stands, mobs, animals, dropped items, projectiles, fangs and lightning.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Animals;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Creature;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.EvokerFangs;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Illager;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;
import org.bukkit.util.Vector;

import java.util.UUID;

public final class StandInMobs {
    private StandInMobs() {
    }

    /** A new entity of the type at the location (not yet added to the world). */
    static StandInEntity create(StandInWorld world, Location location, EntityType type) {
        Class<?> c = type.getEntityClass();
        UUID id = UUID.randomUUID();
        if (c == ArmorStand.class) return new StandInArmorStand(world, location, type, id);
        if (c == Zombie.class) return new StandInZombie(world, location, type, id);
        if (c == Illager.class) return new StandInIllager(world, location, type, id);
        if (c == Monster.class) return new StandInMonster(world, location, type, id);
        if (c == Animals.class) return new StandInAnimal(world, location, type, id);
        if (c == Creature.class) return new StandInCreature(world, location, type, id);
        if (c == Item.class) return new StandInItem(world, location, type, id);
        if (c == Arrow.class) return new StandInArrow(world, location, type, id);
        if (c == Fireball.class) return new StandInFireball(world, location, type, id);
        if (c == EvokerFangs.class) return new StandInFangs(world, location, type, id);
        if (c == LightningStrike.class) return new StandInLightning(world, location, type, id);
        throw new IllegalArgumentException("Cannot spawn " + type);
    }

    public static class StandInCreature extends StandInLivingEntity implements Creature {
        private volatile LivingEntity target;

        StandInCreature(StandInWorld world, Location location, EntityType type, UUID id) {
            super(world, location, type, id);
        }

        @Override
        public LivingEntity getTarget() {
            return target;
        }

        @Override
        public void setTarget(LivingEntity target) {
            this.target = target;
        }
    }

    public static class StandInMonster extends StandInCreature implements Monster {
        StandInMonster(StandInWorld world, Location location, EntityType type, UUID id) {
            super(world, location, type, id);
        }
    }

    public static final class StandInAnimal extends StandInCreature implements Animals {
        StandInAnimal(StandInWorld world, Location location, EntityType type, UUID id) {
            super(world, location, type, id);
        }
    }

    public static final class StandInZombie extends StandInMonster implements Zombie {
        private volatile int conversionTime = -1;

        StandInZombie(StandInWorld world, Location location, EntityType type, UUID id) {
            super(world, location, type, id);
        }

        /**
         * Returns -1 until a time is set and accepts any value, unlike CraftBukkit's zombie, whose
         * getConversionTime throws IllegalStateException while the zombie is not converting.
         */
        @Override
        public int getConversionTime() {
            return conversionTime;
        }

        @Override
        public void setConversionTime(int time) {
            this.conversionTime = time;
        }
    }

    public static final class StandInIllager extends StandInMonster implements Illager {
        private volatile boolean patrolLeader;

        StandInIllager(StandInWorld world, Location location, EntityType type, UUID id) {
            super(world, location, type, id);
        }

        @Override
        public boolean isPatrolLeader() {
            return patrolLeader;
        }

        @Override
        public void setPatrolLeader(boolean leader) {
            this.patrolLeader = leader;
        }
    }

    public static final class StandInArmorStand extends StandInLivingEntity implements ArmorStand {
        private volatile boolean visible = true, arms, marker, small;
        private volatile EulerAngle headPose = new EulerAngle(0, 0, 0);
        private volatile EulerAngle leftArmPose = new EulerAngle(Math.toRadians(-10), 0, Math.toRadians(-10));
        private volatile EulerAngle rightArmPose = new EulerAngle(Math.toRadians(-15), 0, Math.toRadians(10));

        StandInArmorStand(StandInWorld world, Location location, EntityType type, UUID id) {
            super(world, location, type, id);
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        @Override
        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        @Override
        public boolean hasArms() {
            return arms;
        }

        @Override
        public void setArms(boolean arms) {
            this.arms = arms;
        }

        @Override
        public boolean isMarker() {
            return marker;
        }

        @Override
        public void setMarker(boolean marker) {
            this.marker = marker;
        }

        @Override
        public boolean isSmall() {
            return small;
        }

        @Override
        public void setSmall(boolean small) {
            this.small = small;
        }

        @Override
        public EulerAngle getHeadPose() {
            return headPose;
        }

        @Override
        public void setHeadPose(EulerAngle pose) {
            this.headPose = pose;
        }

        @Override
        public EulerAngle getLeftArmPose() {
            return leftArmPose;
        }

        @Override
        public void setLeftArmPose(EulerAngle pose) {
            this.leftArmPose = pose;
        }

        @Override
        public EulerAngle getRightArmPose() {
            return rightArmPose;
        }

        @Override
        public void setRightArmPose(EulerAngle pose) {
            this.rightArmPose = pose;
        }
    }

    public static final class StandInItem extends StandInEntity implements Item {
        private volatile ItemStack stack = new ItemStack(Material.STONE);
        private volatile int pickupDelay = 10;

        StandInItem(StandInWorld world, Location location, EntityType type, UUID id) {
            super(world, location, type, id);
        }

        @Override
        public ItemStack getItemStack() {
            return stack.clone();
        }

        @Override
        public void setItemStack(ItemStack stack) {
            this.stack = stack.clone();
        }

        @Override
        public int getPickupDelay() {
            return pickupDelay;
        }

        @Override
        public void setPickupDelay(int delay) {
            this.pickupDelay = delay;
        }
    }

    public abstract static class StandInProjectile extends StandInEntity implements Projectile {
        private volatile LivingEntity shooter;

        StandInProjectile(StandInWorld world, Location location, EntityType type, UUID id) {
            super(world, location, type, id);
        }

        @Override
        public LivingEntity getShooter() {
            return shooter;
        }

        @Override
        public void setShooter(LivingEntity shooter) {
            this.shooter = shooter;
        }
    }

    public static final class StandInArrow extends StandInProjectile implements Arrow {
        StandInArrow(StandInWorld world, Location location, EntityType type, UUID id) {
            super(world, location, type, id);
        }
    }

    public static final class StandInFireball extends StandInProjectile implements Fireball {
        private volatile Vector direction = new Vector();
        private volatile float yield = 1;

        StandInFireball(StandInWorld world, Location location, EntityType type, UUID id) {
            super(world, location, type, id);
        }

        @Override
        public Vector getDirection() {
            return direction.clone();
        }

        /** Sets where the fireball flies (its velocity follows the direction, as the game's acceleration does). */
        @Override
        public void setDirection(Vector direction) {
            this.direction = direction.clone();
            setVelocity(direction);
        }

        @Override
        public float getYield() {
            return yield;
        }

        @Override
        public void setYield(float yield) {
            this.yield = yield;
        }
    }

    public static final class StandInFangs extends StandInEntity implements EvokerFangs {
        private volatile LivingEntity owner;

        StandInFangs(StandInWorld world, Location location, EntityType type, UUID id) {
            super(world, location, type, id);
        }

        @Override
        public LivingEntity getOwner() {
            return owner;
        }

        @Override
        public void setOwner(LivingEntity owner) {
            this.owner = owner;
        }
    }

    public static final class StandInLightning extends StandInEntity implements LightningStrike {
        StandInLightning(StandInWorld world, Location location, EntityType type, UUID id) {
            super(world, location, type, id);
        }
    }
}

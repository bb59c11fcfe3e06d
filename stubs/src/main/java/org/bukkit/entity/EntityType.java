// Stands in for org.bukkit.entity.EntityType: entity kinds (a working subset) with the interface each is spawned as.
package org.bukkit.entity;

public enum EntityType {
    /**
     * Many kinds here give a broader interface than in Bukkit: HUSK gives Zombie, SKELETON gives
     * Monster and COW gives Animals, where Bukkit gives Husk, Skeleton and Cow.
     */
    ARMOR_STAND(ArmorStand.class), ARROW(Arrow.class), DROPPED_ITEM(Item.class), EVOKER_FANGS(EvokerFangs.class),
    FIREBALL(Fireball.class), LIGHTNING(LightningStrike.class), PLAYER(Player.class),
    ZOMBIE(Zombie.class), HUSK(Zombie.class), DROWNED(Zombie.class), ZOMBIE_VILLAGER(Zombie.class),
    PILLAGER(Illager.class), VINDICATOR(Illager.class), EVOKER(Illager.class), ILLUSIONER(Illager.class),
    SKELETON(Monster.class), WITHER_SKELETON(Monster.class), STRAY(Monster.class), CREEPER(Monster.class),
    SPIDER(Monster.class), CAVE_SPIDER(Monster.class), ENDERMAN(Monster.class), BLAZE(Monster.class),
    WITCH(Monster.class), SILVERFISH(Monster.class), SLIME(Monster.class), RAVAGER(Monster.class),
    IRON_GOLEM(Creature.class), SNOWMAN(Creature.class), VILLAGER(Creature.class), WANDERING_TRADER(Creature.class),
    COW(Animals.class), PIG(Animals.class), SHEEP(Animals.class), CHICKEN(Animals.class), HORSE(Animals.class),
    WOLF(Animals.class), CAT(Animals.class), RABBIT(Animals.class), LLAMA(Animals.class);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) {
        this.entityClass = entityClass;
    }

    public Class<? extends Entity> getEntityClass() {
        return entityClass;
    }

    public boolean isAlive() {
        return LivingEntity.class.isAssignableFrom(entityClass);
    }
}

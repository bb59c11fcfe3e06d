/*
 * SiegeCannon is a structure that a player sits on to aim and fire fireballs. sit() seats the
 * player, spawns four armor stands (arms plus three skull-wearing tube segments) and starts a
 * per-tick task that points the tube along the player's view, with recoil after each shot. shoot()
 * needs those stands to exist, spawns a fireball from the top segment and tags it with this cannon
 * and its loaded ammo, which getSiegeCannonFromProjectile reads back. Damage, knockback, radius
 * and shield damage are config values at the current level plus ammo bonuses. The last shot time
 * is saved in NBT and drives the cooldown checks and an action bar countdown; standup() undoes
 * sit() and runs before removal.
 */
package org.renvaro.constants.land.structures.objects;

import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.EulerAngle;
import org.bukkit.util.Vector;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.config.ConfigAccessor;
import org.renvaro.config.KeyedConfigAccessor;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureStyle;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.data.Pair;
import org.renvaro.events.items.KingdomItemBreakEvent;
import org.renvaro.events.items.KingdomItemRemoveContext;
import org.jetbrains.annotations.Nullable;
import org.renvaro.libs.xseries.ReflectionUtils;
import org.renvaro.libs.xseries.SkullUtils;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.libs.xseries.messages.ActionBar;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.ChairManager;
import org.renvaro.managers.ChairSession;
import org.renvaro.managers.land.protection.LandExplosionManager;
import org.renvaro.managers.structures.SiegeCannonAmmo;
import org.renvaro.utils.Chair;
import org.renvaro.utils.nbt.NBTTagCompound;
import org.renvaro.utils.nbt.NBTType;
import org.renvaro.utils.nbt.NBTWrappers;
import org.renvaro.utils.time.TimeFormatter;

public class SiegeCannon extends Structure implements PlayerOperator {
    public static final String SIEGE_CANNON = "SIEGE_CANNON";
    public static final String SIEGE_PROJECTILE = "SIEGE_PROJECTILE";
    /**
     * Epoch milliseconds of the last shot, where 0 means never fired; transient but written to and
     * read from the "LastShot" NBT tag.
     */
    protected transient long lastShot;
    /**
     * Cleared by each shot, so a cannon fires with ammo bonuses only after load() was called
     * again; null adds no bonus to any stat.
     */
    private transient SiegeCannonAmmo loadedAmmo;
    private transient Player handler;
    /**
     * Null while nobody is seated; index 3 is the muzzle that shoot() fires from.
     */
    private transient ArmorStand[] decorators; // armorstand[arms], armorstand[bar1], armorstand[bar2], armorstand[head]
    private transient BukkitTask animationTask;
    /**
     * Set to 40 by shoot() and decremented once per animation tick until the tube is back at rest.
     */
    transient int recoilTicks;

    public SiegeCannon(StructureStyle style, SimpleLocation location) {
        super(style, location);
    }

    /**
     * Returns the siege cannon and its ammo from the metadata of the entity
     */
    public static Pair<SiegeCannon, SiegeCannonAmmo> getSiegeCannonFromProjectile(Entity entity) {
        Objects.requireNonNull(entity, "Cannot get siege cannon from null entity");
        // Only fireballs are ever tagged by shoot(), so other entity types cannot be cannon
        // projectiles.
        if (entity.getType() != EntityType.FIREBALL) {
            return null;
        }

        List<MetadataValue> meta = entity.getMetadata(SIEGE_CANNON);
        if (meta.isEmpty()) return null;
        // shoot() sets both metadata keys together, so the projectile key is present whenever the
        // cannon key is; its value may be null when the shot had no ammo loaded.
        return Pair.of((SiegeCannon) meta.get(0).value(),
                (SiegeCannonAmmo) entity.getMetadata(SIEGE_PROJECTILE).get(0).value());
    }

    public ArmorStand[] getDecorators() {
        return decorators;
    }

    /**
     * Shoot a siege cannon projectile
     */
    public void shoot() {
        // Requires a seated player, since decorators is only filled by sit(); the spawn point is
        // 1.5 blocks above the top segment's eye, facing its head direction.
        Location location = decorators[3].getEyeLocation().add(0, 1.5, 0);
        Vector direction = location.getDirection();
        Fireball fireball = location.getWorld().spawn(location, Fireball.class);
        fireball.setDirection(direction);
        fireball.setMetadata(SIEGE_CANNON, new FixedMetadataValue(Kingdoms.get(), this));
        fireball.setMetadata(SIEGE_PROJECTILE, new FixedMetadataValue(Kingdoms.get(), loadedAmmo));
        fireball.setYield(1);

        // The fireball metadata already holds the ammo reference, so clearing it here only affects
        // later shots.
        loadedAmmo = null;
        lastShot = System.currentTimeMillis();
        // 40 ticks is two seconds at 20 ticks per second; the animation task reads this value to
        // pull the tube back.
        recoilTicks = 40;
        playSound("shoot");
        displayParticle(location, "shoot");
        // Started after lastShot is updated, so elapsed is about 0 and the countdown spans the
        // whole cooldown.
        scheduleCooldownActionBar();
    }

    @Override
    public MessageBuilder getEdits(Kingdom kingdom) {
        // Each stat is given for the current level and for level + 1, each plus the loaded ammo's
        // bonus; e.g. base damage 10 with ammo damage 4 yields "damage" 14. Cooldown has no ammo
        // term.
        return super.getEdits(kingdom)
                .raw("knockback", eval("knockback", kingdom, level) + (loadedAmmo == null ? 0 : loadedAmmo.getKnockback()))
                .raw("next-knockback", eval("knockback", kingdom, level + 1) + (loadedAmmo == null ? 0 : loadedAmmo.getKnockback()))

                .raw("damage", eval("damage", kingdom, level) + (loadedAmmo == null ? 0 : loadedAmmo.getDamage()))
                .raw("next-damage", eval("damage", kingdom, level + 1) + (loadedAmmo == null ? 0 : loadedAmmo.getDamage()))

                .raw("cooldown", ofSection("cooldown", level).getString())
                .raw("next-cooldown", ofSection("cooldown", level + 1).getString())

                .raw("explosion-radius", style.eval("explosion-radius", kingdom, level) + (loadedAmmo == null ? 0 : loadedAmmo.getExplosionRadius()))
                .raw("next-explosion-radius", style.eval("explosion-radius", kingdom, level + 1) + (loadedAmmo == null ? 0 : loadedAmmo.getExplosionRadius()))

                .raw("shield-damage", TimeFormatter.of(ofSection("shield-damage", level).getTimeMillis()
                        + (loadedAmmo == null ? 0 : loadedAmmo.getShieldDamage())))
                .raw("next-shield-damage", TimeFormatter.of(ofSection("shield-damage", level + 1).getTimeMillis()
                        + (loadedAmmo == null ? 0 : loadedAmmo.getShieldDamage())));
    }

    public int getExplosionRadius(SiegeCannonAmmo ammo) {
        // The sum is truncated toward zero: a radius of 2.7 plus an ammo bonus of 1 gives 3.
        return (int) (style.eval("explosion-radius", getLand().getKingdom(), level)
                + (ammo == null ? 0 : ammo.getExplosionRadius()));
    }

    public double getDamage(SiegeCannonAmmo ammo) {
        // Casting to int drops the fraction even though a double is returned: 5.5 plus 2 gives
        // 7.0.
        return (int) (eval("damage", getLand().getKingdom(), level)
                + (ammo == null ? 0 : ammo.getDamage()));
    }

    public double getKnockBack(SiegeCannonAmmo ammo) {
        return (int) (eval("knockback", getLand().getKingdom(), level)
                + (ammo == null ? 0 : ammo.getKnockback()));
    }

    public long getShieldDamage(SiegeCannonAmmo ammo) {
        KeyedConfigAccessor shieldtimer;
        // Without a "shield-damage" section the result is 0, and the ammo bonus is not added
        // either.
        if ((shieldtimer = ofSection("shield-damage", level, false)) == null) return 0;

        return shieldtimer.getTime(getContext()) + (ammo == null ? 0 : ammo.getShieldDamage());
    }

    public long getArmorDamage(SiegeCannonAmmo ammo) {
        KeyedConfigAccessor armorDamage;
        if ((armorDamage = ofSection("armor-damage", level, false)) == null) return 0;

        // Unlike the other stat getters, no ammo term is added here.
        return armorDamage.getTime(getContext());
    }

    private void scheduleCooldownActionBar() {
        // A cannon that never fired has no countdown to show.
        if (lastShot <= 0) return;

        long cooldown;
        if ((cooldown = getCooldown()) <= 0) return;

        long elapsed;
        if ((elapsed = (System.currentTimeMillis() - lastShot)) >= cooldown) return;

        new BukkitRunnable() {
            // Whole seconds, rounded down: 4500 ms left gives 4, so messages show 4, 3, 2, 1 and
            // the task cancels; under 1000 ms it shows 0 once and cancels.
            private int secondsLeft = (int) ((cooldown - elapsed) / 1000);

            @Override
            public void run() {
                // The rider is read on every run, so after standing up nothing is sent, but the
                // countdown keeps running until it ends.
                Player person = getHandler();
                if (person != null) {
                    MessageObject message = MessageCompiler.compile(style.getOption("actionbar", "cooldown").getString());
                    String text = message.build(new MessageBuilder()
                            .withContext(person)
                            .raw("cooldown", secondsLeft));

                    ActionBar.sendActionBar(Kingdoms.get(), person, text);
                }
                if (--secondsLeft <= 0) cancel();
            }
        }.runTaskTimerAsynchronously(Kingdoms.get(), 0, 20); // Update the seconds left every 20 ticks the server
    }

    public long getLastShot() {
        return lastShot;
    }

    public long getCooldown() {
        return ofSection("cooldown").getTimeMillis();
    }

    public boolean isInCooldown() {
        if (lastShot == 0) return false;

        // E.g. with a 5000 ms cooldown, a shot fired exactly 5000 ms ago no longer counts as
        // cooling down.
        if (System.currentTimeMillis() - lastShot >= getCooldown()) return false;
        return true;
    }

    @Override
    public void setDataFromNBT(NBTTagCompound compound) {
        super.setDataFromNBT(compound);
        Long last = compound.get("LastShot", NBTType.LONG);
        // A missing tag becomes 0, which isInCooldown and scheduleCooldownActionBar treat as never
        // fired.
        lastShot = last == null ? 0 : last;
    }

    /**
     * Make the player sitting/sequipping the cannon stand up
     */
    public void standup() {
        // The animation is cancelled before the stands are removed, so the task never moves
        // entities that are gone.
        if (animationTask != null) {
            animationTask.cancel();
            animationTask = null;
        }
        if (decorators != null) {
            for (ArmorStand stand : decorators)
                stand.remove();
            decorators = null;
        }
        if (handler != null)
            ChairManager.standUp(handler);
        // The sound plays even when nobody was seated.
        playSound("standup");
        handler = null;
    }

    /**
     * Make the player sit on the siege cannon
     */
    public void sit(Player player) {
        // The rider is stored first, so getHandler, getPlayer and the action bar task can see it.
        this.handler = Objects.requireNonNull(player, "Null player cannot sit on siege cannon");

        Entity chair = Chair.sitOnChair(player, this.location.toBukkitLocation().add(0, 0.5, 0));
        // The chair session gets standup() as its callback, so leaving the chair tears down the
        // stands and the task.
        ChairManager.sit(player, new ChairSession<>(chair, this::standup, this));
        playSound("sit");

        Player player1 = player;
        SiegeCannon cannon = this;

        // The sit message is delayed 3 ticks and built from the cannon's current stats.
        Bukkit.getScheduler().runTaskLater(Kingdoms.get(), () -> {
            MessageObject msg = MessageCompiler.compile(style.getOption("actionbar", "sit").getString());
            String message = msg.build(getEdits().withContext(player1));
            ActionBar.sendActionBar(Kingdoms.get(), player1, message);
        }, 3);

        // The arms stand sits at the block centre and holds sticks in both hands, angled 95
        // degrees forward as handles.
        ArmorStand arms = (ArmorStand) player1.getWorld().spawnEntity(cannon.location.toBukkitLocation().add(0.5, 0, 0.5), EntityType.ARMOR_STAND);
        arms.setVisible(false);
        arms.setGravity(false);
        arms.setCollidable(false);
        arms.setArms(true);
        arms.setInvulnerable(true);

        ItemStack stick = XMaterial.STICK.parseItem();
        arms.getEquipment().setItemInMainHand(stick);
        arms.getEquipment().setItemInOffHand(stick);
        EulerAngle pose = new EulerAngle(-Math.toRadians(95), 0, 0);
        arms.setRightArmPose(pose);
        arms.setLeftArmPose(pose);

        // The texture list for the level must hold at least three entries, one per tube segment.
        List<String> styles = cannon.getTubeTextures();
        // The segment offsets 1, 1.6 and 2.1 match the distances along the view direction that the
        // animation uses.
        ArmorStand barrel1 = cannon.spawnTubeSegment(player1.getWorld(), styles.get(0), 0, 1, 1d);
        ArmorStand barrel2 = cannon.spawnTubeSegment(player1.getWorld(), styles.get(1), 0, 1, 1.6d);
        ArmorStand top = cannon.spawnTubeSegment(player1.getWorld(), styles.get(2), 0, 1, 2.1d);

        cannon.decorators = new ArmorStand[]{arms, barrel1, barrel2, top};
        // Starts after 5 ticks and then runs every tick while the player is seated.
        cannon.animationTask = new BukkitRunnable() {
            private Player player = player1;
            private ArmorStand armStand = arms;
            private ArmorStand barrelStand = barrel1;
            private ArmorStand midStand = barrel2;
            private ArmorStand tipStand = top;

            @Override
            public void run() {
                Location location = player.getLocation();
                Vector direction = location.getDirection();

                if (cannon.recoilTicks > 0) {
                    // At 40 recoil ticks, motion is 40/35 ≈ 1.14, so the first segment starts
                    // about 0.14 behind the view point and moves forward 1/35 of a block per tick.
                    double motion = (cannon.recoilTicks) / 35d;
                    barrelStand.teleport(location.clone()
                            .add(0, 1, 0)
                            .add(direction.clone().multiply(1 - motion)));
                    // The head pitch is the negated vertical part of the view vector.
                    barrelStand.setHeadPose(new EulerAngle(-direction.getY(), 0, 0));

                    midStand.teleport(location.clone()
                            .add(0, 1, 0)
                            .add(direction.clone().multiply(1.6 - motion)));
                    midStand.setHeadPose(new EulerAngle(-direction.getY(), 0, 0));

                    tipStand.teleport(location.clone()
                            .add(0, 1, 0)
                            .add(direction.clone().multiply(2.1 - motion)));
                    tipStand.setHeadPose(new EulerAngle(-direction.getY(), 0, 0));

                    cannon.recoilTicks--;
                    // During recoil the arms stand is not turned.
                    return;
                } else {
                    barrelStand.teleport(location.clone()
                            .add(0, 1, 0)
                            .add(direction.clone().multiply(1)));
                    barrelStand.setHeadPose(new EulerAngle(-direction.getY(), 0, 0));

                    midStand.teleport(location.clone()
                            .add(0, 1, 0)
                            .add(direction.clone().multiply(1.6)));
                    midStand.setHeadPose(new EulerAngle(-direction.getY(), 0, 0));

                    tipStand.teleport(location.clone()
                            .add(0, 1, 0)
                            .add(direction.clone().multiply(2.1)));
                    tipStand.setHeadPose(new EulerAngle(-direction.getY(), 0, 0));
                }

                // Newer servers rotate the arms stand in place; older ones teleport it to the
                // player instead.
                if (ReflectionUtils.supports(13)) {
                    armStand.setRotation(location.getYaw(), location.getPitch());
                } else {
                    armStand.teleport(player.getLocation());
                }
            }
        }.runTaskTimer(Kingdoms.get(), 5L, 1L);

        scheduleCooldownActionBar();
    }

    @Override
    public KingdomItemBreakEvent<?> remove(KingdomItemRemoveContext context) {
        // The rider and stands are cleared before the structure itself is removed.
        standup();
        return super.remove(context);
    }

    public List<String> getTubeTextures() {
        ConfigAccessor styles;
        int level = KingdomsConfig.getClosestLevelSection(styles = style.getOption("tube-textures").getSection(), this.level);
        return styles.getStringList(String.valueOf(level));
    }

    public boolean canDamage(LandExplosionManager.BlockType blockType, String blockName, Supplier<String> category) {
        KeyedConfigAccessor allowDamaging;
        KeyedConfigAccessor blockAccessor;
        // A true entry for this block, under the closest level section, allows damage outright;
        // otherwise the same entry is read as a list.
        if ((blockAccessor = (allowDamaging = style.getOption("allow-damaging")).withProperty(
                String.valueOf(KingdomsConfig.getClosestLevelSection(allowDamaging.getSection(), this.level, blockName))).withProperty(blockName)).getBoolean())
            return true;

        List<String> pass = blockAccessor.getStringList();

        // Blocks of type OTHER are refused when the list begins with "*".
        if (blockType == LandExplosionManager.BlockType.OTHER &&
                !pass.isEmpty()
                && pass.get(0).equals("*")) // for other blocks outside the block name set ("*")
            return false;

        // Named block types may be damaged when their category is listed; OTHER blocks when it is
        // not. E.g. a listed category allows a named block but refuses an OTHER block.
        return (pass.contains(category.get()) == (blockType != LandExplosionManager.BlockType.OTHER));
    }

    private ArmorStand spawnTubeSegment(World world, String skin, double x, double y, double z) {
        // The stand goes to the block centre, raised 0.5 and pushed z blocks along the Z axis; as
        // a marker it has no hitbox.
        ArmorStand stand = (ArmorStand) world.spawnEntity(location.toBukkitLocation().add(0.5, 0.5, 0.5 + z), EntityType.ARMOR_STAND);
        stand.setMarker(true);
        stand.setGravity(false);
        stand.setVisible(false);
        stand.setCollidable(false);
        stand.setInvulnerable(true);

        ItemStack head = XMaterial.PLAYER_HEAD.parseItem();
        head.setItemMeta(SkullUtils.applySkin((SkullMeta) head.getItemMeta(), skin));
        stand.getEquipment().setHelmet(head);
        return stand;
    }

    @Override
    public Pair<ItemStack, NBTTagCompound> getTags() {
        Pair<ItemStack, NBTTagCompound> pair;
        // If the base structure makes no item, nothing is added.
        if ((pair = super.getTags()) == null) return null;

        NBTWrappers.NBTTagCompound tags = (NBTWrappers.NBTTagCompound) pair.getValue();
        NBTWrappers.NBTTagCompound kingdomTags = tags.getCompound("Kingdoms");

        // The tag is written only after a shot, so an unfired cannon reads back as 0.
        if (lastShot != 0)
            kingdomTags.set("LastShot", NBTType.LONG, lastShot);

        return pair;
    }

    public Player getHandler() {
        return handler;
    }

    public void load(SiegeCannonAmmo ammo) {
        this.loadedAmmo = ammo;
    }

    public boolean isLoaded() {
        return (loadedAmmo != null);
    }

    public SiegeCannonAmmo getLoaded() {
        return loadedAmmo;
    }

    @Nullable
    @Override
    public KingdomPlayer getPlayer() {
        // The rider is null while nobody is seated.
        return KingdomPlayer.getKingdomPlayer(handler);
    }

    public static final Namespace NS = Namespace.kingdoms(SIEGE_CANNON);
}

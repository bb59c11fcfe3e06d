/*
 * A turret placed on land, tied to its style, whose numbers for damage, knockback, vertical
 * knockback, fire, invisibility detection, armor damage and heal each come from eval with a config
 * key, the kingdom and a level. place adds the turret to the land's turret map, and remove and
 * removeData take it out again. activate applies the style's potion effects, knockback, fire and
 * armor wear to a target. If an activation event has been stored through setLastActivation
 * (TurretType.call does this for every event it fires), activate also files that event in
 * TurretFactory.DAMAGED under the target's entity id.
 */
package org.renvaro.constants.land.turrets;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.renvaro.config.ConfigAccessor;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.KingdomItem;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.events.items.KingdomItemPlaceContext;
import org.renvaro.events.items.KingdomItemPlaceEvent;
import org.renvaro.events.items.turrets.TurretActivateEvent;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.libs.xseries.XPotion;
import org.renvaro.libs.xseries.particles.ParticleDisplay;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.turrets.TurretFactory;
import org.renvaro.utils.LocationUtils;
import org.renvaro.utils.PlayerUtils;

public class Turret extends KingdomItem<TurretStyle> {

    /**
     * The most recent activation event for this turret, or null until one is stored; activate only
     * writes to TurretFactory.DAMAGED when it is non-null.
     */
    private TurretActivateEvent lastActivation;

    public Turret(@NonNull TurretStyle style, @NonNull SimpleLocation location) {
        super("Turret", style, location);
    }

    /**
     * Always false in this class.
     */
    public boolean checkup() {
        return false;
    }

    /**
     * Only the entity type is checked: this returns true when the style does not allow the type.
     * For example, with a whitelist holding only ZOMBIE, a SKELETON gives true and a ZOMBIE gives
     * false.
     */
    public boolean targetCheckup(LivingEntity entity) {
        if (!canTargetEntityType(entity.getType())) return true;
        return false;
    }

    public boolean canSetOnFire(Kingdom kingdom) {
        // The evaluated "fire" value is a threshold level, so fire "3" is true at level 3 or above
        // and false at level 2; canDetectInvisible makes the same comparison.
        return setOnFireLevel(kingdom) <= level;
    }

    public boolean canDetectInvisible(Kingdom kingdom) {
        return level >= invisibilityDetectionLevel(kingdom);
    }

    public void remove(Land land) {
        // The block is set to air one tick later through the scheduler, while the map entry is
        // removed right away.
        Bukkit.getScheduler().runTaskLater(Kingdoms.get(), () -> location.getBlock().setType(Material.AIR), 1L);
        land.getTurrets().remove(location);
    }

    public boolean canTargetEntityType(EntityType type) {
        return style.getAllowedEntityTypes().contains(type);
    }

    @NonNull
    public List<PotionEffect> getEffects() {
        // With no "effects" section this returns a new empty list, never null. Keys are level
        // numbers, and the highest one not above the current level is used (none below the lowest).
        ConfigAccessor effects = style.getOption("effects").getSection();
        if (effects == null) return new ArrayList<>();
        int closest = KingdomsConfig.getClosestLevelSection(effects, level);

        // Each configured string is parsed into an effect, and entries for which hasChance is
        // false are dropped before the PotionEffect is taken.
        return XPotion.parseEffects(effects.getStringList(String.valueOf(closest))).stream()
                .filter(XPotion.Effect::hasChance)
                .map(XPotion.Effect::getEffect)
                .collect(Collectors.toList());
    }

    @Nullable
    public ParticleDisplay getParticle() {
        ConfigAccessor particles = style.getOption("particle").getSection();
        // Returns null when there is no "particle" section, and also when no subsection matches
        // the chosen level key.
        if (particles == null) return null;
        int closest = KingdomsConfig.getClosestLevelSection(particles, level);

        ConfigAccessor particleSection = particles.gotoSection(String.valueOf(closest));
        if (particleSection == null) return null;
        return ParticleDisplay.fromConfig(particleSection.toBukkitConfigurationSection());
    }

    @Override
    public KingdomItemPlaceEvent<Turret> place(KingdomItemPlaceContext context) {
        KingdomItemPlaceEvent e = super.place(context);
        // super.place always runs and its event is returned, but the turret is only added to the
        // land's map when the context asks for data to be added.
        if (context.addData()) context.getLand().getTurrets().put(location, this);
        return e;
    }

    /**
     * this.location is the turret's own block, and the push is measured from that point.
     */
    public void applyKnockback(LivingEntity entity, Kingdom kingdom) {
        // The horizontal strength uses the current level through getKnockback(kingdom), and the
        // vertical strength is passed super.level explicitly.
        LocationUtils.knockback(this.location.toVector(), entity,
                getKnockback(kingdom), getVerticalKnockback(kingdom, super.level));
    }

    public double getKnockback(Kingdom kingdom) {
        return getKnockback(kingdom, super.level);
    }

    public double getKnockback(Kingdom kingdom, int level) {
        // The level is a parameter so that other levels can be previewed, as getEdits does with
        // level + 1.
        return eval("knockback", kingdom, level);
    }

    public double getVerticalKnockback(Kingdom kingdom, int level) {
        return eval("vertical-knockback", kingdom, level);
    }

    @Override
    protected void removeData() {
        getLand().getTurrets().remove(location);
    }

    @Override
    public MessageBuilder getEdits(Kingdom kingdom) {
        // next_damage previews level + 1 through the same "damage" expression, next_heal likewise.
        MessageBuilder edits = super.getEdits(kingdom)
                .raw("damage", round(getDamage(kingdom)))
                .raw("next_damage", round(getDamage(kingdom, level + 1)));
        // The heal placeholders are only added when the style sets a "heal" option, so styles
        // without heal have no heal or next_heal values.
        if (style.getOption("heal").isSet()) edits.raws("heal", round(eval("heal", kingdom, level)), "next_heal", round(eval("heal", kingdom, level + 1)));
        return edits;
    }

    public double getDamage(@NonNull Kingdom kingdom) {
        return getDamage(kingdom, super.level);
    }

    public double getDamage(@NonNull Kingdom kingdom, int level) {
        return eval("damage", kingdom, level);
    }

    public int setOnFireLevel(@NonNull Kingdom kingdom) {
        // The int cast truncates the evaluated double toward zero, so 2.9 becomes 2;
        // invisibilityDetectionLevel and getArmorDamage truncate the same way.
        return (int) eval("fire", kingdom, super.level);
    }

    public int invisibilityDetectionLevel(@NonNull Kingdom kingdom) {
        return (int) eval("invisibility-detection", kingdom, super.level);
    }

    public int getArmorDamage(@NonNull Kingdom kingdom, int level) {
        return (int) eval("armor-damage", kingdom, level);
    }

    public int getArmorDamage(@NonNull Kingdom kingdom) {
        return getArmorDamage(kingdom, super.level);
    }

    public void damage(@NonNull TurretActivateEvent e) {
        // Damage uses this turret's current level and the event's kingdom.
        e.getTarget().damage(getDamage(e.getKingdom()));
    }

    public List<String> getDeathMessages() {
        return style.getOption("death-messages").getStringList();
    }

    @Nullable
    public String chooseDeathMessage() {
        List<String> list = getDeathMessages();
        // Returns null for a missing or empty list. Otherwise nextInt's upper bound is exclusive,
        // so the index runs from 0 to size - 1.
        if (list == null || list.isEmpty()) return null;
        return list.get(ThreadLocalRandom.current().nextInt(0, list.size()));
    }

    public void activate(LivingEntity target, Kingdom kingdom) {
        target.addPotionEffects(getEffects());
        applyKnockback(target, kingdom);

        // 200 ticks is ten seconds at the game's 20 ticks per second.
        if (canSetOnFire(kingdom)) target.setFireTicks(200);
        PlayerUtils.damageArmor(target, getArmorDamage(kingdom));
        // The event stored here is whatever was set last, which is the event from TurretType.call
        // if that ran for this activation.
        if (lastActivation != null) TurretFactory.DAMAGED.put(target.getEntityId(), lastActivation);
    }

    @Nullable
    public TurretActivateEvent getLastActivation() {
        return lastActivation;
    }

    public void setLastActivation(TurretActivateEvent activation) {
        this.lastActivation = activation;
    }
}

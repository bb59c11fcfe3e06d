/*
 * Each champion upgrade that has an in-combat effect gets a subclass here, and its constructor
 * registers it in a shared static map. A subclass is only registered, and only has its Bukkit
 * listener registered, when the upgrade's enabled option in the config is true. Subclasses either
 * react to damage events or are fired directly through trigger when built as instant. They share
 * helpers for cooldowns, levels and cancellable ability events. They also share scaling values
 * that are math expressions from the config, evaluated with a "lvl" placeholder equal to the
 * defending kingdom's level.
 */
package org.renvaro.constants.group.upgradable.champion;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.config.implementation.KeyedYamlConfigAccessor;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.upgradable.champion.abilities.ChampionAbilityDamageCap;
import org.renvaro.constants.group.upgradable.champion.abilities.ChampionAbilityDrag;
import org.renvaro.constants.group.upgradable.champion.abilities.ChampionAbilityDuel;
import org.renvaro.constants.group.upgradable.champion.abilities.ChampionAbilityFangs;
import org.renvaro.constants.group.upgradable.champion.abilities.ChampionAbilityFocus;
import org.renvaro.constants.group.upgradable.champion.abilities.ChampionAbilityPlow;
import org.renvaro.constants.group.upgradable.champion.abilities.ChampionAbilityReinforcements;
import org.renvaro.constants.group.upgradable.champion.abilities.ChampionAbilityResistance;
import org.renvaro.constants.group.upgradable.champion.abilities.ChampionAbilityThor;
import org.renvaro.constants.group.upgradable.champion.abilities.ChampionAbilityThrow;
import org.renvaro.events.general.ChampionAbilityEvent;
import org.renvaro.events.invasion.KingdomInvadeAttackEvent;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.invasions.Invasion;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.cooldown.BiCooldown;
import org.renvaro.utils.string.StringUtils;

public abstract class ChampionAbility {
    public static final String TELEPORT_META = "ALLOW_INVASION_TELEPORTATION";
    /**
     * Holds one instance per enabled upgrade, keyed by the upgrade; a disabled upgrade has no
     * entry, so getAbility returns null for it.
     */
    private static final EnumMap<ChampionUpgrade, ChampionAbility> abilities = new EnumMap<>(ChampionUpgrade.class);
    /**
     * Cooldowns are keyed by the champion entity's UUID and the upgrade, so each champion has its
     * own timer for each ability.
     */
    private static final BiCooldown<UUID, ChampionUpgrade> cooldowns = new BiCooldown<>(() -> new EnumMap<>(ChampionUpgrade.class));
    private final boolean instantTrigger;
    private final @NonNull ChampionUpgrade upgrade;

    /**
     * Registration happens inside the constructor, so simply constructing a subclass (as init
     * does) is enough to activate it; the config check runs before anything is stored.
     */
    public ChampionAbility(@NonNull ChampionUpgrade upgrade, boolean instantTrigger) {
        this.upgrade = Objects.requireNonNull(upgrade);
        this.instantTrigger = instantTrigger;

        if (KingdomsConfig.ChampionUpgrades.ENABLED.getManager().withOption("upgrade", StringUtils.configOption(upgrade)).getBoolean()) {
            if (this instanceof Listener) Bukkit.getPluginManager().registerEvents((Listener) this, Kingdoms.get());
            abilities.put(upgrade, this);
        }
    }

    public ChampionAbility(ChampionUpgrade upgrade) {
        this(upgrade, false);
    }

    /**
     * Empties the map first so a repeated call only leaves abilities whose upgrade is currently
     * enabled, then constructs each of the ten subclasses, which register themselves.
     */
    public static void init() {
        abilities.clear();
        new ChampionAbilityDrag();
        new ChampionAbilityDuel();
        new ChampionAbilityFocus();
        new ChampionAbilityDamageCap();
        new ChampionAbilityReinforcements();
        new ChampionAbilityPlow();
        new ChampionAbilityResistance();
        new ChampionAbilityThor();
        new ChampionAbilityThrow();
        new ChampionAbilityFangs();
    }

    /**
     * Returns the live static map itself, so callers see later init calls and can modify it.
     */
    public static Map<ChampionUpgrade, ChampionAbility> getAbilities() {
        return abilities;
    }

    public static ChampionAbility getAbility(ChampionUpgrade upgrade) {
        return abilities.get(upgrade);
    }

    /**
     * Computes and returns the output of the provided extra
     *
     * @param extra   extra scaling key
     * @param builder placeholder builder
     * @return the output value
     */
    public double getScaling(@NonNull String extra, MessageBuilder builder) {
        Objects.requireNonNull(extra, "Cannot get champion upgrade scaling from a null extra");
        Objects.requireNonNull(builder, "Cannot get champion upgrade scaling from a null kingdom");

        // Reads the expression stored under the given key for this upgrade and evaluates it with
        // the builder's placeholders; a missing expression throws a NullPointerException naming
        // the upgrade and key.
        return MathUtils.eval(Objects.requireNonNull(upgrade.getOption(extra).getMathExpression(),
                () -> "Cannot find scaling equation for " + upgrade.name() + " champion upgrade (" + extra + ')'), builder);
    }

    public boolean canUse(@NonNull KingdomInvadeAttackEvent event) {
        return canUse(event.getInvasion().getDefender());
    }

    /**
     * An ability is usable by a kingdom only at level 1 or above; level 0 means the upgrade was
     * never bought.
     */
    public boolean canUse(@NonNull Kingdom kingdom) {
        if (kingdom.getUpgradeLevel(upgrade) > 0) return true;
        return false;
    }

    /**
     * The level always comes from the defending kingdom, since the champion defends that kingdom's
     * land.
     */
    public int getLevel(@NonNull Invasion invasion) {
        return invasion.getDefender().getUpgradeLevel(upgrade);
    }

    public double getScaling(@NonNull Invasion invasion) {
        return getScaling("scaling", invasion);
    }

    /**
     * Adds the "lvl" placeholder to the invasion's message context before evaluating, so an
     * expression such as lvl * 2 gives 6 at level 3.
     */
    public double getScaling(String extra, Invasion invasion) {
        return getScaling(extra, addEdits(invasion, invasion.getMessageContext()));
    }

    /**
     * Only reports the timer; callers must check it themselves, because neither trigger nor
     * cooldown consults it.
     */
    public boolean isInCooldown(@NonNull Invasion invasion) {
        return cooldowns.isInCooldown(invasion.getChampion().getUniqueId(), upgrade);
    }

    /**
     * The duration is taken as milliseconds.
     */
    public void cooldown(@NonNull Invasion invasion, long duration) {
        cooldowns.add(invasion.getChampion().getUniqueId(), upgrade, duration, TimeUnit.MILLISECONDS);
    }

    public KeyedYamlConfigAccessor getOption(String extra) {
        return upgrade.getOption(extra);
    }

    /**
     * Only subclasses built with instantTrigger true override this; callers should check
     * canTriggerInstantly first or this default throws.
     */
    public boolean trigger(Invasion invasion) {
        throw new UnsupportedOperationException("Champion ability cannot be triggered instantly");
    }

    public @NonNull ChampionUpgrade getName() {
        return upgrade;
    }

    public boolean callEvent(@NonNull Invasion invasion) {
        ChampionAbilityEvent event = new ChampionAbilityEvent(this, invasion);
        Bukkit.getPluginManager().callEvent(event);
        // Returns true when a listener cancelled the event, so every caller treats a true result
        // as "abort the ability".
        return event.isCancelled();
    }

    /**
     * Whether this ability can be triggered directly through {@link #trigger(Invasion)}.
     */
    public boolean canTriggerInstantly() {
        return instantTrigger;
    }

    /**
     * Gets additional objects that include placeholders relative to the kingdom.
     * <p>
     * This is not for champion ability scalings or other things related to invasions.
     * {@link #getEdits(Invasion)} should be used for those purposes.
     *
     * @param kingdom the kingdom to grab placeholders and info relative from
     */
    public @NonNull Object[] getEdits(Kingdom kingdom) {
        return new Object[0];
    }

    /**
     * @param builder     an existing builder
     * @param invasion the invasion that can be used for edits
     * @return the final builder
     */
    public MessageBuilder addEdits(Invasion invasion, MessageBuilder builder) {
        // Adds the defender's current level as the "lvl" placeholder, which scaling and cooldown
        // expressions can refer to.
        return builder.raw("lvl", getLevel(invasion));
    }

    /**
     * A shortcut for {@link #addEdits(Invasion, MessageBuilder)} with the builder
     * being {@link Invasion#getMessageContext()}
     */
    public MessageBuilder getEdits(Invasion invasion) {
        return addEdits(invasion, invasion.getMessageContext());
    }
}

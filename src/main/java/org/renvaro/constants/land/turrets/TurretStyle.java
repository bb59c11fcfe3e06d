/*
 * A turret style whose options are read by key path from its YAML resource, and whose type comes
 * from looking up the config's "type" string in TurretRegistry. loadSettings must run before
 * getAllowedEntityTypes or needsAmmo give meaningful values. It builds the set of entity types the
 * turret may target and decides whether the style needs ammo.
 */
package org.renvaro.constants.land.turrets;

import com.google.common.base.Enums;
import com.google.common.base.Optional;

import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.bukkit.entity.EntityType;
import org.renvaro.config.ConfigAccessor;
import org.renvaro.config.KeyedConfigAccessor;
import org.renvaro.config.implementation.KeyedYamlConfigAccessor;
import org.renvaro.constants.land.abstraction.KingdomItemStyle;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.utils.cache.EnumCache;
import org.renvaro.utils.config.ConfigPath;
import org.renvaro.utils.config.adapters.YamlResource;
import org.renvaro.utils.internal.enumeration.QuickEnumSet;

public class TurretStyle extends KingdomItemStyle<Turret, TurretStyle, TurretType> {
    private final YamlResource adapter;
    /**
     * Stays null until loadSettings runs.
     */
    private QuickEnumSet<EntityType> allowedEntityTypes;
    private boolean ammoRequired;

    public TurretStyle(String name, YamlResource adapter) {
        super(name, TurretRegistry.getType(adapter.getConfig().getString("type")));
        this.adapter = Objects.requireNonNull(adapter, "Turret style config adapter cannot be null");
    }

    @Override
    public @NonNull KeyedConfigAccessor getOption(String... keys) {
        // A new accessor is built on each call, with no default value behind it.
        return new KeyedYamlConfigAccessor(adapter, new ConfigPath(keys)).noDefault();
    }

    public Set<EntityType> getAllowedEntityTypes() {
        return allowedEntityTypes;
    }

    public YamlResource getAdapter() {
        return adapter;
    }

    public boolean needsAmmo() {
        return ammoRequired;
    }

    @Override
    public void loadSettings() {
        super.loadSettings();

        ConfigAccessor entities = getOption("entities").getSection();

        if (entities != null) {
            boolean whitelisted = entities.getBoolean("whitelist");

            // A whitelist starts empty and adds the listed types, and a blacklist starts with
            // every type and removes them. For example, whitelist false with list [player] allows
            // every type except PLAYER.
            if (whitelisted) allowedEntityTypes = new QuickEnumSet<>(EnumCache.ENTITY_TYPES);
            else allowedEntityTypes = QuickEnumSet.allOf(EnumCache.ENTITY_TYPES);
            for (String e : entities.getStringList("list")) {
                // Names are upper-cased with the English locale, and names that match no
                // EntityType are skipped.
                Optional<EntityType> opt = Enums.getIfPresent(EntityType.class, e.toUpperCase(Locale.ENGLISH));
                if (opt.isPresent()) {
                    if (whitelisted) allowedEntityTypes.add(opt.get());
                    else allowedEntityTypes.remove(opt.get());
                }
            }
        } else {
            // With no "entities" section, every entity type is allowed.
            allowedEntityTypes = QuickEnumSet.allOf(EnumCache.ENTITY_TYPES);
        }

        // Ammo is needed unless max-ammo is exactly the string "0", so a missing value or "0.0"
        // both count as needing ammo.
        ammoRequired = !"0".equals(getOption("max-ammo").getString());
    }
}

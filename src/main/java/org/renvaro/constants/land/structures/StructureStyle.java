/*
 * A named structure style backed by one YAML resource, with its type chosen by the resource's
 * "type" string through the registry. eval turns an option into a number for a given kingdom and
 * level. The option can be a single expression or a section of per-level expressions.
 */
package org.renvaro.constants.land.structures;

import com.google.common.base.Strings;

import org.renvaro.config.ConfigAccessor;
import org.renvaro.config.KeyedConfigAccessor;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.config.implementation.KeyedYamlConfigAccessor;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.abstraction.KingdomItemStyle;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.config.ConfigPath;
import org.renvaro.utils.config.adapters.YamlResource;

public class StructureStyle extends KingdomItemStyle<Structure, StructureStyle, StructureType> {
    private final YamlResource config;

    public StructureStyle(String styleName, YamlResource config) {
        // The configured "type" string goes through StructureRegistry.getType, which lowercases it
        // before lookup.
        super(styleName, StructureRegistry.getType(config.getConfig().getString("type")));
        this.config = config;
    }
    public YamlResource getConfig() {
        return config;
    }

    /**
     * Evaluates the option's expression with {@link MathUtils#eval(String, Object...)}.
     * If the option is a section, the entry of the closest level is used.
     */
    public double eval(String optionName, Kingdom kingdom, int level) {
        KeyedConfigAccessor option = getOption(optionName);
        ConfigAccessor section = option.getSection();
        // A plain option is one expression used at every level, with "level" bound to the
        // requested level.
        if (section == null) {
            String eval;
            if (!Strings.isNullOrEmpty(eval = option.getString())) {
                return MathUtils.eval(eval, kingdom, "level", level);
            }
            // Reached when the option is neither a section nor a non-empty string.
            throw new IllegalArgumentException("Unknown eval value for option " + optionName + " kingdom item style " + name);
        }

        // For a section, KingdomsConfig.getClosestLevelSection picks the level key whose
        // expression is evaluated, still with "level" bound to the requested level.
        KeyedConfigAccessor accessor = option.withProperty(String.valueOf(KingdomsConfig.getClosestLevelSection(section, level)));
        return MathUtils.eval(accessor.getString(), kingdom, "level", level);
    }

    @Override
    public boolean hasItem() {
        // Nexus styles report no item, whatever the base class decides.
        return !getType().isNexus() && super.hasItem();
    }

    @Override
    public KeyedConfigAccessor getOption(String... paths) {
        // Each call builds a new accessor over this style's resource at the joined path, with
        // noDefault applied.
        return new KeyedYamlConfigAccessor(config, new ConfigPath(paths)).noDefault();
    }
}

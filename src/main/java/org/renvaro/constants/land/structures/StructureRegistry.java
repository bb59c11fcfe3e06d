/*
 * Keeps two static registries: structure types and structure styles. The types are the nine
 * built-in kinds registered once in the static initializer and keyed by lowercase, whitespace-free
 * name. The styles are rebuilt by init from the per-file resources handed over by
 * TurretRegistry.register. Each style file is checked against the bundled structure schema and any
 * problems are reported as warnings before the style is built and its settings loaded.
 * StructureStyle resolves its type through getType, so types must be registered before any style,
 * which the static block ensures.
 */
package org.renvaro.constants.land.structures;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.renvaro.config.managers.ConfigManager;
import org.renvaro.constants.land.structures.type.StructureExtractor;
import org.renvaro.constants.land.structures.type.StructureJail;
import org.renvaro.constants.land.structures.type.StructureOutpost;
import org.renvaro.constants.land.structures.type.StructurePowercell;
import org.renvaro.constants.land.structures.type.StructureRegulator;
import org.renvaro.constants.land.structures.type.StructureSiegeCannon;
import org.renvaro.constants.land.structures.type.StructureWarpPad;
import org.renvaro.constants.land.structures.type.nexus.StructureKingdomNexus;
import org.renvaro.constants.land.structures.type.nexus.StructureNationNexus;
import org.renvaro.constants.land.turrets.TurretRegistry;
import org.renvaro.libs.snakeyaml.validation.NodeValidator;
import org.renvaro.libs.snakeyaml.validation.Validator;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.Validate;
import org.renvaro.utils.config.CustomConfigValidators;
import org.renvaro.utils.config.adapters.YamlContainer;
import org.renvaro.utils.string.StringUtils;

public class StructureRegistry {

    /**
     * Keys are lowercased with whitespace removed by registerType.
     */
    private static final HashMap<String, StructureType> types = new HashMap<>();
    /**
     * Keyed by the exact style name, so getStyle is case-sensitive.
     */
    private static final HashMap<String, StructureStyle> styles = new HashMap<>(); // used to store all registered structure styles

    protected static final NodeValidator SCHEMA;
    public static final Path STRUCTURES_PATH;

    static {
        // A duplicate key makes Validate.isTrue fail here, during class initialization.
        registerType(new StructureKingdomNexus());
        registerType(new StructureNationNexus());
        registerType(new StructureExtractor());
        registerType(new StructureWarpPad());
        registerType(new StructureRegulator());
        registerType(new StructurePowercell());
        registerType(new StructureOutpost());
        registerType(new StructureSiegeCannon());
        registerType(new StructureJail());

        SCHEMA = YamlContainer.parseValidator("Structure Schema", "schemas/Structures/structure.yml");
        STRUCTURES_PATH = Kingdoms.getPath("Structures");
    }

    public static void init() {
        // Clearing first lets init run again without leftover styles; the types map is left as it
        // is.
        styles.clear();
        TurretRegistry.register("Structure", "Structures", (name, resource) -> {
            // Validation results only produce warnings; the style is registered afterward either
            // way.
            validate(name, resource);
            // Registering
            registerStyle(new StructureStyle(name, resource));
        });
    }

    public static void validate(String fileName, YamlContainer container) {
        ConfigManager.warnAboutValidation("Structures/" + fileName, Validator.validate(container.getConfig().getNode(), SCHEMA, CustomConfigValidators.getValidators()));
    }

    public static StructureStyle registerStyle(StructureStyle style) {
        style.loadSettings();
        // A later style with the same name replaces the earlier one, and the replaced style, or
        // null, is returned.
        return styles.put(style.getName(), style);
    }

    public static Map<String, StructureType> getTypes() {
        // Returns the live map, so callers see later registrations and can change the registry.
        return types;
    }

    public static StructureType getType(String name) {
        // Lowercases the name but does not strip whitespace, so it matches only names already in
        // key form; a null name throws.
        return types.get(name.toLowerCase(Locale.ENGLISH));
    }

    public static void registerType(StructureType type) {
        Objects.requireNonNull(type, "Cannot register structure type with null type");
        String name = type.getName();
        // For example, a type named "Foo Bar" gets the key "foobar".
        String key = StringUtils.deleteWhitespace(name.toLowerCase(Locale.ENGLISH));
        Validate.isTrue(!types.containsKey(key), "Structure type '" + key + "' is already registered");
        types.put(key, type);
    }

    public static Map<String, StructureStyle> getStyles() {
        return styles;
    }

    public static StructureStyle getStyle(String name) {
        return styles.get(name);
    }
}

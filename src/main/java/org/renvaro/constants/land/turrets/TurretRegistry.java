/*
 * Static registries map names to turret types and to turret styles. The static block registers
 * five built-in types first, because a TurretStyle looks up its type by name when it is
 * constructed. It then parses the validation schema. init clears only the styles and reloads them:
 * register hands each YAML file in the Turrets folder to a consumer, which validates the file
 * against SCHEMA and registers a TurretStyle built from it. When that folder is not on disk,
 * register lists the bundled resource folder instead, and points each resource at the matching
 * path under the data folder.
 */
package org.renvaro.constants.land.turrets;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import org.renvaro.config.managers.ConfigManager;
import org.renvaro.constants.land.turrets.types.TurretArrow;
import org.renvaro.constants.land.turrets.types.TurretHealing;
import org.renvaro.constants.land.turrets.types.TurretInferno;
import org.renvaro.constants.land.turrets.types.TurretPressureMine;
import org.renvaro.constants.land.turrets.types.TurretSoldier;
import org.renvaro.libs.snakeyaml.validation.NodeValidator;
import org.renvaro.libs.snakeyaml.validation.Validator;
import org.renvaro.locale.MessageHandler;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.config.CustomConfigValidators;
import org.renvaro.utils.config.adapters.YamlContainer;
import org.renvaro.utils.config.adapters.YamlResource;

/**
 * Static registry of turret types and styles, keyed by name.
 */
public class TurretRegistry {

    /**
     * Both maps are keyed by getName(), so registering the same name again replaces the earlier
     * entry, and put returns the replaced one.
     */
    private static final HashMap<String, TurretType> types = new HashMap<>();
    private static final HashMap<String, TurretStyle> styles = new HashMap<>();

    protected static final NodeValidator SCHEMA;
    public static final Path TURRETS_PATH;

    static {
        // Register default types
        registerType(new TurretArrow());
        registerType(new TurretHealing());
        registerType(new TurretInferno());
        registerType(new TurretSoldier());
        registerType(new TurretPressureMine());

        // SCHEMA is the node validator that validate checks each style file against.
        SCHEMA = YamlContainer.parseValidator("Turret Schema", "schemas/Turrets/turret.yml");

        TURRETS_PATH = Kingdoms.getPath("Turrets");
    }

    public static void register(String name, String path, BiConsumer<String, YamlResource> consumer) {
        Path folder = Kingdoms.getFolder().resolve(path);

        // A missing folder means the bundled copies are listed instead of files on disk.
        if (!Files.exists(folder)) {
            URI folderURI = null;
            try {
                folderURI = Kingdoms.class.getResource("/" + path).toURI();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            // This opens a file system for the URI of the bundled folder, and try-with-resources
            // closes it once every root has been listed.
            try (FileSystem fileSystem = FileSystems.newFileSystem(folderURI, new HashMap<>())) {
                for (Path root : fileSystem.getRootDirectories()) {

                    try (Stream<Path> stream = Files.list(root.resolve("/" + path))) {
                        stream.forEach(file -> {
                            String fullFileName = file.getFileName().toString();
                            // The last four characters are dropped as the extension, so
                            // "example.yml" is registered as "example".
                            String fileName = fullFileName.substring(0, fullFileName.length() - 4);
                            MessageHandler.sendConsolePluginMessage("Registering Default " + name + "&8: &6" + fileName);
                            // Bundled paths start with "/", so dropping the first character gives
                            // a path such as "Turrets/example.yml", which is then resolved under
                            // the plugin's data folder.
                            String relativePath = file.toString().substring(1);
                            YamlResource resource = new YamlResource(new File(Kingdoms.get().getDataFolder(), relativePath), relativePath).load();

                            try {
                                consumer.accept(fileName, resource);
                            } catch (Throwable ex) {
                                // A failure in the consumer is wrapped in IllegalStateException,
                                // which the IOException catch below does not handle, so it stops
                                // the listing and leaves register.
                                throw new IllegalStateException("Error while registering default " + name + " '" + relativePath + "' " + file.toUri(), ex);
                            }
                        });
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Returning here means the on-disk listing below is only reached when the folder
            // exists.
            return;
        }

        try (Stream<Path> stream = Files.list(folder)) {
            stream.forEach(file -> {
                String fullFileName = file.getFileName().toString();
                String fileName = fullFileName.substring(0, fullFileName.length() - 4);
                MessageHandler.sendConsolePluginMessage("Registering " + name + "&8: &6" + fileName);
                // On disk the whole path string that Files.list returns is used as the resource
                // path.
                String relativePath = file.toString();
                YamlResource resource = new YamlResource(file.toFile(), relativePath).load();

                try {
                    consumer.accept(fileName, resource);
                } catch (Throwable ex) {
                    throw new IllegalStateException("Error while registering " + name + " '" + relativePath + "' " + file.toFile(), ex);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a turret type.
     *
     * @param type the type to register
     * @return the type previously registered under the same name, if any
     */
    public static TurretType registerType(TurretType type) {
        return types.put(type.getName(), type);
    }

    public static TurretStyle registerStyle(TurretStyle turretStyle) {
        // loadSettings runs before the put, so a style in the map already has its entity set and
        // ammo flag.
        turretStyle.loadSettings();
        return styles.put(turretStyle.getName(), turretStyle);
    }

    public static void init() {
        // Only styles are cleared; registered types stay across reloads.
        styles.clear();

        register("Turret", "Turrets", (name, adapter) -> {
            validate(name, adapter);
            registerStyle(new TurretStyle(name, adapter));
        });
    }

    public static void validate(String name, YamlContainer container) {
        // Problems are reported under the label "Turrets/<name>", and init calls registerStyle
        // right after this call whatever the result.
        ConfigManager.warnAboutValidation("Turrets/" + name, Validator.validate(container.getConfig().getNode(), SCHEMA, CustomConfigValidators.getValidators()));
    }

    public static TurretStyle getStyle(String name) {
        return styles.get(name);
    }

    public static Map<String, TurretType> getTypes() {
        // The live maps are returned, so changes made by callers affect the registry.
        return types;
    }

    public static Map<String, TurretStyle> getStyles() {
        return styles;
    }

    public static TurretType getType(String type) {
        return types.get(type);
    }
}

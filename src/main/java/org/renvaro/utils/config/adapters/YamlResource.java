package org.renvaro.utils.config.adapters;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.renvaro.utils.config.ConfigSection;
import org.snakeyaml.engine.v2.nodes.MappingNode;

/**
 * A YAML file in the data folder backed by a file bundled in the plug-in jar: the bundled file is
 * copied when the data file is absent and stays readable as the defaults.
 */
public class YamlResource extends YamlContainer {
    private final String resourcePath;
    private ConfigSection defaults;

    public YamlResource(File file, String resourcePath) {
        super(file);
        this.resourcePath = resourcePath;
    }

    /**
     * For subclasses that resolve their file late, through {@link #getFile()}.
     */
    protected YamlResource(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    @Override
    public YamlResource load() {
        File file = getFile();
        try (InputStream stream = openResource(resourcePath)) {
            if (stream != null) {
                byte[] bundled = stream.readAllBytes();
                if (!file.exists()) {
                    if (file.getParentFile() != null) Files.createDirectories(file.getParentFile().toPath());
                    Files.write(file.toPath(), bundled);
                }
                MappingNode root = compose(new InputStreamReader(new ByteArrayInputStream(bundled), StandardCharsets.UTF_8), resourcePath);
                defaults = new ConfigSection(null, root == null ? emptyMapping() : root);
            }
        } catch (IOException ex) {
            throw new UncheckedIOException("Cannot copy the bundled " + resourcePath + " to " + file, ex);
        }
        super.load();
        return this;
    }

    /**
     * The root of the bundled file, or null when the jar has none.
     */
    public ConfigSection getDefaults() {
        // Loading (on first use) reads the defaults too.
        getConfig();
        return defaults;
    }
}

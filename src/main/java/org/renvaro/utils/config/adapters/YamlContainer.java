package org.renvaro.utils.config.adapters;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Optional;

import org.renvaro.libs.snakeyaml.validation.NodeValidator;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.config.ConfigSection;
import org.snakeyaml.engine.v2.api.Dump;
import org.snakeyaml.engine.v2.api.DumpSettings;
import org.snakeyaml.engine.v2.api.LoadSettings;
import org.snakeyaml.engine.v2.api.StreamDataWriter;
import org.snakeyaml.engine.v2.api.lowlevel.Compose;
import org.snakeyaml.engine.v2.common.FlowStyle;
import org.snakeyaml.engine.v2.nodes.MappingNode;
import org.snakeyaml.engine.v2.nodes.Node;
import org.snakeyaml.engine.v2.nodes.Tag;

/**
 * One YAML file on disk, kept as a node tree so comments survive a save. A missing file reads as
 * an empty section and is created by the first save.
 */
public class YamlContainer {
    private File file;
    private ConfigSection config;

    public YamlContainer(File file) {
        this.file = file;
    }

    /**
     * For subclasses that resolve their file late, through {@link #getFile()}.
     */
    protected YamlContainer() {
    }

    public File getFile() {
        return file;
    }

    /**
     * The root section, read from disk on first use.
     */
    public ConfigSection getConfig() {
        if (config == null) load();
        return config;
    }

    public YamlContainer load() {
        File file = getFile();
        MappingNode root = null;
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                root = compose(reader, file.getPath());
            } catch (IOException ex) {
                throw new UncheckedIOException("Cannot read config " + file, ex);
            }
        }
        config = new ConfigSection(null, root == null ? emptyMapping() : root);
        return this;
    }

    public void reload() {
        load();
    }

    public void saveConfig() {
        File file = getFile();
        StringBuilder text = new StringBuilder();
        new Dump(dumpSettings()).dumpNode(getConfig().getNode(), new StreamDataWriter() {
            @Override
            public void write(String str) {
                text.append(str);
            }

            @Override
            public void write(String str, int off, int len) {
                text.append(str, off, off + len);
            }
        });
        try {
            if (file.getParentFile() != null) Files.createDirectories(file.getParentFile().toPath());
            Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new UncheckedIOException("Cannot save config " + file, ex);
        }
    }

    /**
     * Reads a bundled schema file (the format of {@link NodeValidator#parse}) into the validator
     * that a file's root node is checked against.
     */
    public static NodeValidator parseValidator(String name, String bundledResourcePath) {
        MappingNode schema;
        try (InputStream stream = Objects.requireNonNull(openResource(bundledResourcePath), () -> "Missing bundled schema " + bundledResourcePath + " for " + name)) {
            schema = compose(new InputStreamReader(stream, StandardCharsets.UTF_8), bundledResourcePath);
        } catch (IOException ex) {
            throw new UncheckedIOException("Cannot read schema " + name, ex);
        }
        return NodeValidator.parse(schema == null ? emptyMapping() : schema);
    }

    // ------------------------------------------------------------------------------------------

    /**
     * The bundled file at the path inside the plug-in jar, or null.
     */
    public static InputStream openResource(String path) {
        return Kingdoms.class.getClassLoader().getResourceAsStream(path);
    }

    /**
     * The root mapping of the YAML text, or null when the text is empty.
     */
    public static MappingNode compose(Reader reader, String label) {
        LoadSettings settings = LoadSettings.builder().setLabel(label).setParseComments(true).build();
        Optional<Node> root = new Compose(settings).composeReader(reader);
        if (!root.isPresent()) return null;
        if (!(root.get() instanceof MappingNode)) {
            throw new IllegalStateException("The root of " + label + " is not a mapping");
        }
        return (MappingNode) root.get();
    }

    public static MappingNode emptyMapping() {
        return new MappingNode(Tag.MAP, new ArrayList<>(), FlowStyle.BLOCK);
    }

    private static DumpSettings dumpSettings() {
        return DumpSettings.builder()
                .setDefaultFlowStyle(FlowStyle.BLOCK)
                .setDumpComments(true)
                .setIndent(2)
                .setIndicatorIndent(2)
                .setIndentWithIndicator(true)
                .setWidth(Integer.MAX_VALUE)
                .build();
    }
}

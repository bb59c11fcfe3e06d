package org.renvaro.utils.config.adapters;

import java.io.File;

import org.renvaro.config.ConfigAccessor;
import org.renvaro.config.implementation.YamlConfigAccessor;
import org.renvaro.main.Kingdoms;

/**
 * A main config file of the plug-in: "name" in the data folder, copied from the bundled file of
 * the same name, whose options fall back to the bundled values when absent from the data file.
 */
public class YamlWithDefaults extends YamlResource {
    private File file;

    public YamlWithDefaults(String name) {
        super(name);
    }

    @Override
    public File getFile() {
        // Resolved on first use, since the data folder is known only once the plug-in exists.
        if (file == null) file = Kingdoms.getPath(getResourcePath()).toFile();
        return file;
    }

    /**
     * The whole file as an accessor that falls back to the bundled defaults.
     */
    public ConfigAccessor accessor() {
        return new YamlConfigAccessor(getConfig(), getDefaults());
    }
}

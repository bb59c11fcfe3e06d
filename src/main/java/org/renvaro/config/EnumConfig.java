package org.renvaro.config;

import org.renvaro.config.implementation.KeyedYamlConfigAccessor;

/**
 * An option (usually an enum constant) that hands out the accessor bound to its path.
 */
public interface EnumConfig {
    KeyedYamlConfigAccessor getManager();
}

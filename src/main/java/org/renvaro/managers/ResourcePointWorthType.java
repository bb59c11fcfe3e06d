package org.renvaro.managers;

import java.util.EnumSet;
import java.util.Set;

/**
 * Which worths count when items are converted to resource points.
 */
public enum ResourcePointWorthType {
    /**
     * The worth given to the material in "resource-points.custom" of config.yml.
     */
    NORMAL;

    public static Set<ResourcePointWorthType> with(ResourcePointWorthType... types) {
        EnumSet<ResourcePointWorthType> set = EnumSet.noneOf(ResourcePointWorthType.class);
        for (ResourcePointWorthType type : types) set.add(type);
        return set;
    }
}

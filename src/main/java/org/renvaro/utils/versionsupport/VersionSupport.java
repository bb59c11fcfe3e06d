package org.renvaro.utils.versionsupport;

import org.bukkit.World;
import org.renvaro.libs.xseries.ReflectionUtils;

public final class VersionSupport {
    private VersionSupport() {
    }

    /**
     * Worlds reach below 0 only from 1.17 on; older servers have no getMinHeight and start at 0.
     */
    public static int getMinWorldHeight(World world) {
        return ReflectionUtils.supports(17) ? world.getMinHeight() : 0;
    }
}

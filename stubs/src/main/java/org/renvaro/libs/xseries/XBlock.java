// Stands in for the plug-in maker's relocated helper library: org.renvaro.libs.xseries.XBlock.
package org.renvaro.libs.xseries;

import org.bukkit.Material;
import org.bukkit.block.Block;

/** Block helpers. */
public final class XBlock {
    private XBlock() {
    }

    /** AIR and its cave and void kinds. */
    public static boolean isAir(Material material) {
        if (material == null) return true;
        String name = material.name();
        return name.equals("AIR") || name.equals("CAVE_AIR") || name.equals("VOID_AIR");
    }

    /** Sets the block's type; false when the server has no such material. */
    public static boolean setType(Block block, XMaterial material) {
        Material type = material.parseMaterial();
        if (type == null) return false;
        block.setType(type);
        return true;
    }
}

package org.renvaro.managers.land.protection;

import org.bukkit.block.Block;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.ProtectionSign;
import org.renvaro.constants.land.location.SimpleLocation;

/**
 * Sorts the blocks an explosion in a land would hit, so what may be damaged can be decided per
 * kind of block (see SiegeCannon.canDamage).
 */
public final class LandExplosionManager {
    private LandExplosionManager() {
    }

    /**
     * The kind of a block in a land; OTHER is any block that is none of the kingdom's items.
     */
    public static BlockType getBlockType(Block block) {
        Land land = Land.getLand(block);
        if (land == null) return ProtectionSign.isProtected(block) ? BlockType.PROTECTED : BlockType.OTHER;
        SimpleLocation location = SimpleLocation.of(block);
        if (land.getStructures().containsKey(location)) return BlockType.STRUCTURE;
        if (land.getTurrets().containsKey(location)) return BlockType.TURRET;
        if (ProtectionSign.isProtected(block)) return BlockType.PROTECTED;
        return BlockType.OTHER;
    }

    public enum BlockType {
        STRUCTURE,
        TURRET,
        /**
         * A block protected by a protection sign.
         */
        PROTECTED,
        OTHER
    }
}

// Stands in for the plug-in maker's relocated helper library: org.renvaro.libs.xseries.XTag.
package org.renvaro.libs.xseries;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.function.Predicate;

/** A named group of enum values, such as all stairs. */
public final class XTag<T extends Enum<T>> {
    public static final XTag<XMaterial> STAIRS = of(m -> m.name().endsWith("_STAIRS"));
    public static final XTag<XMaterial> FENCES = of(m -> m.name().endsWith("_FENCE"));

    /** Blocks a player uses by right-clicking them (doors, gates, buttons, containers, work stations...). */
    private static final Set<String> INTERACTABLE = Set.of("LEVER", "CHEST", "TRAPPED_CHEST", "ENDER_CHEST",
            "CRAFTING_TABLE", "FURNACE", "BLAST_FURNACE", "SMOKER", "BARREL", "HOPPER", "DROPPER", "DISPENSER",
            "BREWING_STAND", "ENCHANTING_TABLE", "BEACON", "CARTOGRAPHY_TABLE", "GRINDSTONE", "LECTERN", "LOOM",
            "SMITHING_TABLE", "STONECUTTER", "COMPOSTER", "CAULDRON", "JUKEBOX", "NOTE_BLOCK", "REPEATER",
            "COMPARATOR", "DAYLIGHT_DETECTOR", "BELL", "CAMPFIRE", "SOUL_CAMPFIRE", "CAKE", "RESPAWN_ANCHOR",
            "LODESTONE", "DRAGON_EGG", "SWEET_BERRY_BUSH", "SHULKER_BOX");

    private final Set<T> values;

    private XTag(Set<T> values) {
        this.values = Collections.unmodifiableSet(values);
    }

    private static XTag<XMaterial> of(Predicate<XMaterial> filter) {
        EnumSet<XMaterial> set = EnumSet.noneOf(XMaterial.class);
        for (XMaterial material : XMaterial.values()) if (filter.test(material)) set.add(material);
        return new XTag<>(set);
    }

    public Set<T> getValues() {
        return values;
    }

    public boolean isTagged(T value) {
        return values.contains(value);
    }

    public static boolean isInteractable(XMaterial material) {
        String name = material.name();
        return INTERACTABLE.contains(name) || name.endsWith("_DOOR") || name.endsWith("_TRAPDOOR")
                || name.endsWith("_FENCE_GATE") || name.endsWith("_BUTTON") || name.endsWith("_BED")
                || name.endsWith("_SHULKER_BOX") || name.endsWith("ANVIL");
    }
}

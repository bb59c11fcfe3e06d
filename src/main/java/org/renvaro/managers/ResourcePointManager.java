package org.renvaro.managers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import org.bukkit.inventory.ItemStack;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.config.implementation.YamlConfigAccessor;
import org.renvaro.data.Pair;
import org.renvaro.libs.xseries.XMaterial;

/**
 * Converts items to resource points by the worth of their material.
 */
public final class ResourcePointManager {
    private ResourcePointManager() {
    }

    public static Pair<Long, List<ItemStack>> convertToResourcePoints(Collection<ItemStack> items, Predicate<ItemStack> filter) {
        return convertToResourcePoints(items, filter, ResourcePointWorthType.with(ResourcePointWorthType.NORMAL));
    }

    /**
     * @param filter only items it accepts are converted (null = all)
     * @return the resource points the converted items are worth, and the items not converted
     * (no worth or refused by the filter)
     */
    public static Pair<Long, List<ItemStack>> convertToResourcePoints(Collection<ItemStack> items, Predicate<ItemStack> filter,
                                                                      Set<ResourcePointWorthType> worthTypes) {
        long total = 0;
        List<ItemStack> leftovers = new ArrayList<>();
        for (ItemStack item : items) {
            if (item == null) continue;
            long worth = filter == null || filter.test(item) ? getWorth(item, worthTypes) : 0;
            if (worth <= 0) leftovers.add(item);
            else total += worth * item.getAmount();
        }
        return Pair.of(total, leftovers);
    }

    /**
     * The worth of one item of the stack, 0 when it has none.
     */
    public static long getWorth(ItemStack item, Set<ResourcePointWorthType> worthTypes) {
        if (!worthTypes.contains(ResourcePointWorthType.NORMAL)) return 0;
        YamlConfigAccessor custom = KingdomsConfig.ResourcePoints.CUSTOM.getManager().getSection();
        if (custom == null) return 0;
        XMaterial material = XMaterial.matchXMaterial(item);
        for (String key : custom.getKeys()) {
            Optional<XMaterial> match = XMaterial.matchXMaterial(key);
            if (match.isPresent() && match.get() == material) return custom.getInt(key);
        }
        return 0;
    }
}

package org.renvaro.constants.metadata;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import org.bukkit.inventory.Inventory;

/**
 * A stored object with a data key. The compress helpers build {@code getCompressedData()} texts:
 * short forms of the stored fields whose concatenation changes whenever the data does, so the data
 * layer can tell whether an object needs saving.
 */
public abstract class KingdomsObject<K> {
    public abstract K getDataKey();

    public static String compressUUID(UUID id) {
        if (id == null) return "";
        return Long.toHexString(id.getMostSignificantBits()) + Long.toHexString(id.getLeastSignificantBits());
    }

    protected String compressString(String text) {
        return text == null ? "" : text;
    }

    protected String compressBoolean(boolean value) {
        return value ? "1" : "0";
    }

    protected <T> String compressCollection(Collection<T> collection, Function<T, ?> compressor) {
        StringBuilder builder = new StringBuilder(collection.size() * 8);
        for (T element : collection) builder.append(compressor.apply(element)).append(',');
        return builder.toString();
    }

    /**
     * @param sizeHint the expected size, for the builder's capacity
     */
    protected <MK, MV> String compressMap(Map<MK, MV> map, int sizeHint, Function<MK, ?> keys, Function<MV, ?> values) {
        StringBuilder builder = new StringBuilder(Math.max(sizeHint, 1) * 16);
        for (Map.Entry<MK, MV> entry : map.entrySet())
            builder.append(keys.apply(entry.getKey())).append('=').append(values.apply(entry.getValue())).append(',');
        return builder.toString();
    }

    protected String compressInventory(Inventory inventory) {
        return Integer.toHexString(Arrays.hashCode(inventory.getContents()));
    }
}

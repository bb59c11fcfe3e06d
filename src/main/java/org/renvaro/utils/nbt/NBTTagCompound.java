package org.renvaro.utils.nbt;

/**
 * Typed values by key, kept either in an item's persistent data
 * ({@link PersistentNBTTagCompound}) or in memory ({@link NBTWrappers.NBTTagCompound}).
 */
public interface NBTTagCompound {
    <T> void set(String key, NBTType<T> type, T value);

    /**
     * Null when the key is absent or holds another type.
     */
    <T> T get(String key, NBTType<T> type);

    <T> boolean has(String key, NBTType<T> type);

    /**
     * The backing storage itself.
     */
    Object getContainer();
}

package org.renvaro.utils.nbt;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.renvaro.main.Kingdoms;

/**
 * In-memory NBT tags. A compound is read from and written to persistent data (an item's, see
 * {@link ItemNBT}), each tag under a key of the plugin's namespace, nested compounds as nested
 * containers.
 */
public final class NBTWrappers {
    /**
     * The primitive types a stored value is tried as when read back, compounds first.
     */
    private static final PersistentDataType<?, ?>[] READ_ORDER = {
            PersistentDataType.TAG_CONTAINER, PersistentDataType.STRING, PersistentDataType.BYTE, PersistentDataType.SHORT,
            PersistentDataType.INTEGER, PersistentDataType.LONG, PersistentDataType.FLOAT, PersistentDataType.DOUBLE,
            PersistentDataType.BYTE_ARRAY, PersistentDataType.INTEGER_ARRAY
    };

    private NBTWrappers() {
    }

    /**
     * Persistent data keys allow only lower case, so tag keys are compared in lower case:
     * "LastShot" and "lastshot" are the same key.
     */
    static String normalizeKey(String key) {
        return key.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Wraps a value read from persistent data or a plain Java value (String, Byte, Short, Integer,
     * Long, Float, Double, byte[], int[], Map or container for a compound). Null for any other.
     */
    static NBTBase<?> wrap(Object value) {
        if (value instanceof String) return new NBTTagString((String) value);
        if (value instanceof Byte) return new NBTTagByte((Byte) value);
        if (value instanceof Short) return new NBTTagShort((Short) value);
        if (value instanceof Integer) return new NBTTagInt((Integer) value);
        if (value instanceof Long) return new NBTTagLong((Long) value);
        if (value instanceof Float) return new NBTTagFloat((Float) value);
        if (value instanceof Double) return new NBTTagDouble((Double) value);
        if (value instanceof byte[]) return new NBTTagByteArray((byte[]) value);
        if (value instanceof int[]) return new NBTTagIntArray((int[]) value);
        if (value instanceof Map || value instanceof PersistentDataContainer) return NBTTagCompound.fromNBT(value);
        return null;
    }

    /**
     * A tag holding one value.
     */
    public abstract static class NBTBase<T> {
        protected T value;

        protected NBTBase(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }

        /**
         * Writes the value under the key; a null value is not stored.
         */
        abstract void writeTo(PersistentDataContainer container, NamespacedKey key);

        /**
         * The value as a plain Java object, compounds as maps.
         */
        Object toNative() {
            return value;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    /**
     * A tag whose value is stored as itself.
     */
    abstract static class NBTPrimitive<T> extends NBTBase<T> {
        private final PersistentDataType<T, T> type;

        NBTPrimitive(PersistentDataType<T, T> type, T value) {
            super(value);
            this.type = type;
        }

        @Override
        void writeTo(PersistentDataContainer container, NamespacedKey key) {
            if (value != null) container.set(key, type, value);
        }
    }

    public static final class NBTTagString extends NBTPrimitive<String> {
        public NBTTagString(String value) {
            super(PersistentDataType.STRING, value);
        }
    }

    public static final class NBTTagByte extends NBTPrimitive<Byte> {
        public NBTTagByte(byte value) {
            super(PersistentDataType.BYTE, value);
        }
    }

    public static final class NBTTagShort extends NBTPrimitive<Short> {
        public NBTTagShort(short value) {
            super(PersistentDataType.SHORT, value);
        }
    }

    public static final class NBTTagInt extends NBTPrimitive<Integer> {
        public NBTTagInt(int value) {
            super(PersistentDataType.INTEGER, value);
        }
    }

    public static final class NBTTagFloat extends NBTPrimitive<Float> {
        public NBTTagFloat(float value) {
            super(PersistentDataType.FLOAT, value);
        }
    }

    public static final class NBTTagLong extends NBTPrimitive<Long> {
        public NBTTagLong(long value) {
            super(PersistentDataType.LONG, value);
        }
    }

    public static final class NBTTagDouble extends NBTPrimitive<Double> {
        public NBTTagDouble(double value) {
            super(PersistentDataType.DOUBLE, value);
        }
    }

    public static final class NBTTagByteArray extends NBTPrimitive<byte[]> {
        public NBTTagByteArray(byte[] value) {
            super(PersistentDataType.BYTE_ARRAY, value);
        }
    }

    public static final class NBTTagIntArray extends NBTPrimitive<int[]> {
        public NBTTagIntArray(int[] value) {
            super(PersistentDataType.INTEGER_ARRAY, value);
        }
    }

    /**
     * Tags by key, in insertion order. Keys are case-insensitive (see {@link #normalizeKey}).
     */
    public static final class NBTTagCompound extends NBTBase<Map<String, NBTBase<?>>> implements org.renvaro.utils.nbt.NBTTagCompound {
        public NBTTagCompound() {
            super(new LinkedHashMap<>());
        }

        /**
         * Reads a plain map (as given by {@link #toNBT()}) or a persistent data container (only
         * the keys of the plugin's namespace). Values of other types are skipped.
         */
        public static NBTTagCompound fromNBT(Object nbt) {
            NBTTagCompound compound = new NBTTagCompound();
            if (nbt instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) nbt).entrySet()) {
                    NBTBase<?> tag = wrap(entry.getValue());
                    if (tag != null) compound.set(String.valueOf(entry.getKey()), tag);
                }
            } else if (nbt instanceof PersistentDataContainer) {
                PersistentDataContainer container = (PersistentDataContainer) nbt;
                String namespace = Kingdoms.get().getName().toLowerCase(Locale.ROOT);
                for (NamespacedKey key : container.getKeys()) {
                    if (!key.getNamespace().equals(namespace)) continue;
                    for (PersistentDataType<?, ?> type : READ_ORDER) {
                        if (!container.has(key, type)) continue;
                        NBTBase<?> tag = wrap(container.get(key, type));
                        if (tag != null) compound.set(key.getKey(), tag);
                        break;
                    }
                }
            }
            return compound;
        }

        /**
         * The compound as a plain map of Java values (nested compounds as maps), the form
         * {@link #fromNBT(Object)} reads back.
         */
        public Object toNBT() {
            return toNative();
        }

        @Override
        Object toNative() {
            Map<String, Object> map = new LinkedHashMap<>();
            value.forEach((key, tag) -> map.put(key, tag.toNative()));
            return map;
        }

        /**
         * Replaces the container's entries of the plugin's namespace with these tags.
         */
        void writeInto(PersistentDataContainer container) {
            String namespace = Kingdoms.get().getName().toLowerCase(Locale.ROOT);
            for (NamespacedKey key : container.getKeys()) {
                if (key.getNamespace().equals(namespace)) container.remove(key);
            }
            value.forEach((key, tag) -> tag.writeTo(container, new NamespacedKey(Kingdoms.get(), key)));
        }

        @Override
        void writeTo(PersistentDataContainer container, NamespacedKey key) {
            PersistentDataContainer nested = container.getAdapterContext().newPersistentDataContainer();
            writeInto(nested);
            container.set(key, PersistentDataType.TAG_CONTAINER, nested);
        }

        public boolean has(String key) {
            return value.containsKey(normalizeKey(key));
        }

        public NBTTagCompound getCompound(String key) {
            NBTBase<?> tag = value.get(normalizeKey(key));
            return tag instanceof NBTTagCompound ? (NBTTagCompound) tag : null;
        }

        public void set(String key, NBTBase<?> tag) {
            value.put(normalizeKey(key), tag);
        }

        public NBTBase<?> remove(String key) {
            return value.remove(normalizeKey(key));
        }

        @Override
        public <T> void set(String key, NBTType<T> type, T value) {
            set(key, type.toTag(value));
        }

        @Override
        public <T> T get(String key, NBTType<T> type) {
            NBTBase<?> tag = value.get(normalizeKey(key));
            if (tag == null) return null;
            Object found = tag.getValue();
            return type.getJavaType().isInstance(found) ? type.getJavaType().cast(found) : null;
        }

        @Override
        public <T> boolean has(String key, NBTType<T> type) {
            return get(key, type) != null;
        }

        @Override
        public Object getContainer() {
            return value;
        }
    }
}

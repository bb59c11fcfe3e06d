/*
 * Each constant ties a Java class to the persistent-data type that stores it and to a constructor
 * for the matching in-memory tag. The private constructor limits the types to these three
 * constants.
 */
package org.renvaro.utils.nbt;

import java.util.function.Function;

import org.bukkit.persistence.PersistentDataType;

/**
 * A value type of an {@link NBTTagCompound}: how it is stored in persistent data and which tag
 * holds it in memory.
 */
public final class NBTType<T> {
    public static final NBTType<String> STRING = new NBTType<>(String.class, PersistentDataType.STRING, NBTWrappers.NBTTagString::new);
    public static final NBTType<Long> LONG = new NBTType<>(Long.class, PersistentDataType.LONG, NBTWrappers.NBTTagLong::new);
    public static final NBTType<Double> DOUBLE = new NBTType<>(Double.class, PersistentDataType.DOUBLE, NBTWrappers.NBTTagDouble::new);

    private final Class<T> javaType;
    private final PersistentDataType<?, T> persistentDataType;
    private final Function<T, NBTWrappers.NBTBase<T>> tagFactory;

    private NBTType(Class<T> javaType, PersistentDataType<?, T> persistentDataType, Function<T, NBTWrappers.NBTBase<T>> tagFactory) {
        this.javaType = javaType;
        this.persistentDataType = persistentDataType;
        this.tagFactory = tagFactory;
    }

    public PersistentDataType<?, T> getPersistentDataType() {
        return persistentDataType;
    }

    /**
     * The in-memory compound's get checks the stored value against this class, so a key holding a
     * Long read with STRING gives null instead of failing a cast.
     */
    Class<T> getJavaType() {
        return javaType;
    }

    NBTWrappers.NBTBase<T> toTag(T value) {
        return tagFactory.apply(value);
    }
}

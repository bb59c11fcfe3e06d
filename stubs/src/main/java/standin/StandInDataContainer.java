// Stands in for the game server's persistent data container (org.bukkit.persistence.PersistentDataContainer) of entities and item meta.
package standin;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** Values are kept in their primitive form, as the server keeps them in NBT; copy() gives an independent container. */
public final class StandInDataContainer implements PersistentDataContainer, PersistentDataAdapterContext {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override
    public synchronized <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value) {
        values.put(Objects.requireNonNull(key, "key"), type.toPrimitive(Objects.requireNonNull(value, "value"), this));
    }

    @Override
    public synchronized <T, Z> boolean has(NamespacedKey key, PersistentDataType<T, Z> type) {
        return type.getPrimitiveType().isInstance(values.get(key));
    }

    @Override
    public synchronized <T, Z> Z get(NamespacedKey key, PersistentDataType<T, Z> type) {
        Object value = values.get(key);
        if (value == null) return null;
        if (!type.getPrimitiveType().isInstance(value)) {
            throw new IllegalArgumentException("The found tag instance (" + value.getClass().getSimpleName()
                    + ") cannot store " + type.getPrimitiveType().getSimpleName());
        }
        return type.fromPrimitive(type.getPrimitiveType().cast(value), this);
    }

    @Override
    public synchronized void remove(NamespacedKey key) {
        values.remove(key);
    }

    @Override
    public synchronized Set<NamespacedKey> getKeys() {
        return new LinkedHashSet<>(values.keySet());
    }

    @Override
    public synchronized boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public PersistentDataAdapterContext getAdapterContext() {
        return this;
    }

    @Override
    public PersistentDataContainer newPersistentDataContainer() {
        return new StandInDataContainer();
    }

    /** A copy (nested containers copied too), for cloned items. */
    public synchronized StandInDataContainer copy() {
        StandInDataContainer copy = new StandInDataContainer();
        values.forEach((k, v) -> copy.values.put(k, v instanceof StandInDataContainer c ? c.copy() : v));
        return copy;
    }

    @Override
    public synchronized boolean equals(Object o) {
        // The values are compared with Map.equals, so an array value such as byte[] or int[] only
        // matches the same instance. The server compares the stored tags, where arrays with equal
        // contents are equal.
        return o instanceof StandInDataContainer c && c.values.equals(values);
    }

    @Override
    public synchronized int hashCode() {
        return values.hashCode();
    }

    @Override
    public synchronized String toString() {
        return values.toString();
    }
}

package org.renvaro.constants.namespace;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Entries keyed by their namespace, in registration order.
 */
public class NamespaceRegistry<T> {
    private final Map<Namespace, T> registry = new LinkedHashMap<>();

    /**
     * Gets the namespace an entry is registered under; registries of types that are not a
     * {@link NamespaceContainer} override this.
     */
    protected Namespace getNamespace(T entry) {
        if (entry instanceof NamespaceContainer) return ((NamespaceContainer) entry).getNamespace();
        throw new IllegalArgumentException("Cannot find the namespace of " + entry);
    }

    /**
     * @throws IllegalArgumentException if another entry is already registered under the same namespace
     */
    public void register(T entry) {
        Namespace ns = Objects.requireNonNull(getNamespace(entry), "Cannot register an entry with a null namespace");
        if (registry.containsKey(ns)) throw new IllegalArgumentException("An entry with the namespace " + ns + " is already registered");
        registry.put(ns, entry);
    }

    public T getRegistered(Namespace namespace) {
        return registry.get(namespace);
    }

    public Map<Namespace, T> getRegistry() {
        return Collections.unmodifiableMap(registry);
    }
}

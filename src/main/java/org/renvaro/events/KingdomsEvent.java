/*
 * Base class for the plugin's Bukkit events. Each event instance carries its own namespaced
 * metadata map, and subclasses can add message placeholders. The constructor taking a flag passes
 * the async choice on to Bukkit's Event.
 */
package org.renvaro.events;

import java.util.Map;

import org.bukkit.event.Event;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.namespace.NamespacedMetadataContainer;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.locale.provider.MessageContextProvider;
import org.renvaro.utils.internal.nonnull.NonNullMap;

public abstract class KingdomsEvent extends Event implements NamespacedMetadataContainer, MessageContextProvider {
    /**
     * Created per event, so metadata never leaks between events.
     */
    private final NonNullMap<Namespace, Object> metadata = new NonNullMap<>();

    public KingdomsEvent() {
        super();
    }

    public KingdomsEvent(boolean async) {
        super(async);
    }

    /**
     * The cast is unchecked. A wrong T only fails where the caller uses the value, and a missing
     * key gives null.
     */
    @SuppressWarnings("unchecked")
    public <T> @Nullable T getMetadata(@NonNull Namespace key) {
        Object value;
        if ((value = metadata.get(key)) == null) return null;
        return (T) value;
    }

    @Override
    public Map<Namespace, Object> getMetadata() {
        return metadata;
    }

    /**
     * Does nothing by default. Subclasses override it to add their own context.
     */
    @Override
    public void addMessageContextEdits(@NotNull MessageBuilder builder) {
    }
}

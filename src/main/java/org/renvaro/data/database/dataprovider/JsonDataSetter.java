/*
 * Builds a Gson object tree in the shape that JsonDataGetter reads back. Keyed setters write
 * straight into the wrapped object. get(key) returns a Slot whose sink adds the value under that
 * key. A collection gives each element a Slot whose sink appends to a new array, so nested values
 * reach the right parent. Sections are attached to their parent before they are returned, so
 * callers fill them in place, and getObject exposes the finished tree.
 */
package org.renvaro.data.database.dataprovider;

import java.util.Collection;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;

/**
 * Writes stored data into a JSON object. Null values are kept as JSON null.
 */
public final class JsonDataSetter implements SectionableDataSetter {
    /**
     * The root of the tree; sections created from it are attached inside it, so getObject returns
     * everything written through this setter.
     */
    private final JsonObject object;

    public JsonDataSetter(JsonObject object) {
        this.object = object;
    }

    public JsonObject getObject() {
        return object;
    }

    private static JsonElement ofString(String value) {
        // Null becomes JsonNull, so the key is still present, and the getter reads it back as
        // null.
        return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value);
    }

    @Override
    public void setString(String key, String value) {
        // JsonObject.add replaces an earlier value under the same key, so writing a key twice
        // keeps the last value.
        object.add(key, ofString(value));
    }

    @Override
    public void setInt(String key, int value) {
        object.addProperty(key, value);
    }

    @Override
    public void setLong(String key, long value) {
        object.addProperty(key, value);
    }

    @Override
    public void setDouble(String key, double value) {
        object.addProperty(key, value);
    }

    @Override
    public void setBoolean(String key, boolean value) {
        object.addProperty(key, value);
    }

    @Override
    public void setUUID(String key, UUID value) {
        // UUIDs are stored as their canonical text, which asUUID parses back.
        object.add(key, ofString(value == null ? null : value.toString()));
    }

    @Override
    public SectionCreatableDataSetter get(String key) {
        // Nothing is written until one of the slot's setters runs, so an unused slot leaves the
        // key absent, and a second write to the slot replaces the first.
        return new Slot(value -> object.add(key, value));
    }

    @Override
    public SectionableDataSetter createSection(String key) {
        JsonObject section = new JsonObject();
        // Attached before it is returned, so writes to the returned setter already land in this
        // object.
        object.add(key, section);
        return new JsonDataSetter(section);
    }

    /**
     * One value slot; whatever is written is handed to the sink.
     */
    private static final class Slot implements SectionCreatableDataSetter {
        /**
         * Receives the finished value: either an add under a parent key or an append to an array.
         */
        private final Consumer<JsonElement> sink;

        private Slot(Consumer<JsonElement> sink) {
            this.sink = sink;
        }

        @Override
        public void setString(String value) {
            sink.accept(ofString(value));
        }

        @Override
        public void setInt(int value) {
            sink.accept(new JsonPrimitive(value));
        }

        @Override
        public void setLong(long value) {
            sink.accept(new JsonPrimitive(value));
        }

        @Override
        public void setDouble(double value) {
            sink.accept(new JsonPrimitive(value));
        }

        @Override
        public void setBoolean(boolean value) {
            sink.accept(new JsonPrimitive(value));
        }

        @Override
        public void setUUID(UUID value) {
            sink.accept(ofString(value == null ? null : value.toString()));
        }

        @Override
        public void setSimpleLocation(SimpleLocation location) {
            if (location == null) {
                // A null location is stored as JSON null, which asSimpleLocation reads back as
                // null.
                sink.accept(JsonNull.INSTANCE);
                return;
            }
            JsonObject obj = new JsonObject();
            // These key names must match the ones asSimpleLocation and asSimpleChunkLocation read.
            obj.addProperty("world", location.getWorld());
            obj.addProperty("x", location.getX());
            obj.addProperty("y", location.getY());
            obj.addProperty("z", location.getZ());
            sink.accept(obj);
        }

        @Override
        public void setSimpleChunkLocation(SimpleChunkLocation location) {
            if (location == null) {
                sink.accept(JsonNull.INSTANCE);
                return;
            }
            JsonObject obj = new JsonObject();
            obj.addProperty("world", location.getWorld());
            obj.addProperty("x", location.getX());
            obj.addProperty("z", location.getZ());
            sink.accept(obj);
        }

        @Override
        public <T> void setCollection(Collection<T> collection, BiConsumer<SectionCreatableDataSetter, T> writer) {
            JsonArray array = new JsonArray();
            for (T item : collection) {
                // Each element gets a fresh slot that appends to the array, so the array follows
                // the collection's iteration order. An item the writer never writes adds nothing,
                // and an item written twice adds two elements.
                writer.accept(new Slot(array::add), item);
            }
            // The array is handed on only after it is filled; an empty collection stores [].
            sink.accept(array);
        }

        @Override
        public SectionableDataSetter createSection() {
            JsonObject section = new JsonObject();
            // As with createSection(key), the new object is attached before it is returned.
            sink.accept(section);
            return new JsonDataSetter(section);
        }
    }
}

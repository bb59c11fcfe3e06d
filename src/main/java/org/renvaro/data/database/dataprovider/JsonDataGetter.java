/*
 * Wraps a Gson element as a read cursor over stored data. Keyed getters step into the named child
 * through getOrNull and convert it with the matching as* method, so a missing key and a JSON null
 * both read as null, 0 or false. Sections, collections and maps are read by wrapping each child in
 * a new getter, so the same rules hold at every depth. Only get returns null for an absent key,
 * which lets callers test for presence first.
 */
package org.renvaro.data.database.dataprovider;

import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;

/**
 * Reads stored data from a JSON tree. JSON null reads as null, 0 or false.
 */
public final class JsonDataGetter implements SectionableDataGetter {
    /**
     * The wrapped node; Java null when the key was missing from its parent, which isNull treats
     * the same as JsonNull.
     */
    private final JsonElement element;

    public JsonDataGetter(JsonElement element) {
        this.element = element;
    }

    private boolean isNull() {
        return element == null || element.isJsonNull();
    }

    @Override
    public SectionableDataGetter get(String key) {
        // An array or primitive has no keys, so it answers like an object that lacks the key.
        if (!element.isJsonObject()) return null;
        JsonElement value = element.getAsJsonObject().get(key);
        return value == null ? null : new JsonDataGetter(value);
    }

    private JsonDataGetter getOrNull(String key) {
        // Unlike get, this never returns null: a missing key is wrapped as a null element, so
        // getInt on {} gives 0 instead of failing.
        return element.isJsonObject() ? new JsonDataGetter(element.getAsJsonObject().get(key)) : new JsonDataGetter(null);
    }

    @Override
    public String getString(String key) {
        return getOrNull(key).asString();
    }

    @Override
    public int getInt(String key) {
        return getOrNull(key).asInt();
    }

    @Override
    public long getLong(String key) {
        return getOrNull(key).asLong();
    }

    @Override
    public double getDouble(String key) {
        return getOrNull(key).asDouble();
    }

    @Override
    public boolean getBoolean(String key) {
        return getOrNull(key).asBoolean();
    }

    @Override
    public String asString() {
        return isNull() ? null : element.getAsString();
    }

    @Override
    public int asInt() {
        return isNull() ? 0 : element.getAsInt();
    }

    @Override
    public long asLong() {
        return isNull() ? 0L : element.getAsLong();
    }

    @Override
    public double asDouble() {
        return isNull() ? 0D : element.getAsDouble();
    }

    @Override
    public boolean asBoolean() {
        // The short-circuit keeps getAsBoolean from running on a null element.
        return !isNull() && element.getAsBoolean();
    }

    @Override
    public UUID asUUID() {
        String str = asString();
        // A non-null string that is not in UUID form makes UUID.fromString throw
        // IllegalArgumentException.
        return str == null ? null : UUID.fromString(str);
    }

    @Override
    public SimpleLocation asSimpleLocation() {
        if (isNull()) return null;
        JsonObject obj = element.getAsJsonObject();
        // Expects the object that setSimpleLocation writes, with keys world, x, y and z; if one is
        // missing, obj.get returns null and the chained call throws.
        return new SimpleLocation(obj.get("world").getAsString(), obj.get("x").getAsInt(), obj.get("y").getAsInt(), obj.get("z").getAsInt());
    }

    @Override
    public SimpleChunkLocation asSimpleChunkLocation() {
        if (isNull()) return null;
        JsonObject obj = element.getAsJsonObject();
        return new SimpleChunkLocation(obj.get("world").getAsString(), obj.get("x").getAsInt(), obj.get("z").getAsInt());
    }

    @Override
    public SectionableDataGetter asSection() {
        return isNull() ? null : this;
    }

    @Override
    public <C> C asCollection(C container, BiConsumer<C, SectionableDataGetter> reader) {
        if (isNull()) return container;
        // A JSON null item still gets its own getter, so the reader sees null, 0 or false for it
        // rather than a skipped element.
        for (JsonElement item : element.getAsJsonArray()) {
            reader.accept(container, new JsonDataGetter(item));
        }
        return container;
    }

    @Override
    public <M> M asMap(M container, MapEntryReader<M> reader) {
        if (isNull()) return container;
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            // JSON object keys are strings, so each key is wrapped as a string primitive and the
            // reader converts it with asString, asUUID and the like.
            reader.read(container, new JsonDataGetter(new JsonPrimitive(entry.getKey())), new JsonDataGetter(entry.getValue()));
        }
        return container;
    }
}

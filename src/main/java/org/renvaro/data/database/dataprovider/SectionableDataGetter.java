package org.renvaro.data.database.dataprovider;

import java.util.UUID;
import java.util.function.BiConsumer;

import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;

/**
 * Read side of stored data: a section of keys, or one value inside it. Absent values read as null,
 * 0 or false.
 */
public interface SectionableDataGetter {
    /**
     * @return the value under the key, or null when the key is absent.
     */
    SectionableDataGetter get(String key);

    String getString(String key);

    int getInt(String key);

    long getLong(String key);

    double getDouble(String key);

    boolean getBoolean(String key);

    String asString();

    int asInt();

    long asLong();

    double asDouble();

    boolean asBoolean();

    UUID asUUID();

    SimpleLocation asSimpleLocation();

    SimpleChunkLocation asSimpleChunkLocation();

    SectionableDataGetter asSection();

    /**
     * Hands every element of a stored collection to the reader and returns the container.
     */
    <C> C asCollection(C container, BiConsumer<C, SectionableDataGetter> reader);

    /**
     * Hands every key and value of a stored section to the reader and returns the container.
     */
    <M> M asMap(M container, MapEntryReader<M> reader);

    @FunctionalInterface
    interface MapEntryReader<M> {
        void read(M map, SectionableDataGetter key, SectionableDataGetter value);
    }
}

package org.renvaro.data.database.dataprovider;

import java.util.Collection;
import java.util.UUID;
import java.util.function.BiConsumer;

import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;

/**
 * Writer of one value slot: a key of a section, or an element of a collection.
 */
public interface SectionCreatableDataSetter {
    void setString(String value);

    void setInt(int value);

    void setLong(long value);

    void setDouble(double value);

    void setBoolean(boolean value);

    void setUUID(UUID value);

    void setSimpleLocation(SimpleLocation location);

    void setSimpleChunkLocation(SimpleChunkLocation location);

    /**
     * Stores the elements as a collection, each written by the writer into its own slot.
     */
    <T> void setCollection(Collection<T> collection, BiConsumer<SectionCreatableDataSetter, T> writer);

    /**
     * Stores a new section in this slot and returns it.
     */
    SectionableDataSetter createSection();
}

package org.renvaro.data.database.dataprovider;

import java.util.UUID;

/**
 * Write side of stored data: a section of keys.
 */
public interface SectionableDataSetter {
    void setString(String key, String value);

    void setInt(String key, int value);

    void setLong(String key, long value);

    void setDouble(String key, double value);

    void setBoolean(String key, boolean value);

    void setUUID(String key, UUID value);

    /**
     * @return a writer for the single value stored under the key.
     */
    SectionCreatableDataSetter get(String key);

    /**
     * Stores a new section under the key and returns it.
     */
    SectionableDataSetter createSection(String key);
}

package org.renvaro.data.database.dataprovider;

import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;

/**
 * How an ID is written as the key of a stored record (file name or SQL id column) and read back.
 */
public final class IdDataTypeHandler<ID> {
    public static final IdDataTypeHandler<UUID> UUID = new IdDataTypeHandler<>(java.util.UUID::toString, java.util.UUID::fromString);

    private final Function<ID, String> writer;
    private final Function<String, ID> reader;

    public IdDataTypeHandler(Function<ID, String> writer, Function<String, ID> reader) {
        this.writer = Objects.requireNonNull(writer);
        this.reader = Objects.requireNonNull(reader);
    }

    public String toString(ID id) {
        return writer.apply(id);
    }

    public ID fromString(String key) {
        return reader.apply(key);
    }
}

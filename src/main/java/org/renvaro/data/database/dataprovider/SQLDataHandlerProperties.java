package org.renvaro.data.database.dataprovider;

/**
 * SQL settings of one stored type: the width of its id column.
 */
public final class SQLDataHandlerProperties {
    private final int idLength;

    public SQLDataHandlerProperties(int idLength) {
        this.idLength = idLength;
    }

    public int getIdLength() {
        return idLength;
    }
}

package org.renvaro.data.handlers;

import org.renvaro.data.database.dataprovider.IdDataTypeHandler;
import org.renvaro.data.database.dataprovider.SQLDataHandlerProperties;

/**
 * A data handler that also tells the key a value is stored under.
 */
public abstract class KeyedDataHandler<ID, T> extends DataHandler<ID, T> {
    protected KeyedDataHandler(IdDataTypeHandler<ID> idHandler, SQLDataHandlerProperties sqlProperties) {
        super(idHandler, sqlProperties);
    }

    public abstract ID getKey(T value);
}

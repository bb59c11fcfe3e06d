/*
 * Holds the data provider an object is written to; it is set once and never replaced.
 */
package org.renvaro.constants.land.abstraction.data;

/**
 * Where an object is written to.
 */
public class SerializationContext<T> {
    private final T dataProvider;

    public SerializationContext(T dataProvider) {
        this.dataProvider = dataProvider;
    }

    public T getDataProvider() {
        return dataProvider;
    }
}

package org.renvaro.constants.land.abstraction.data;

/**
 * What an object is read back from.
 */
public class DeserializationContext<T> {
    private final T dataProvider;

    public DeserializationContext(T dataProvider) {
        this.dataProvider = dataProvider;
    }

    public T getDataProvider() {
        return dataProvider;
    }
}

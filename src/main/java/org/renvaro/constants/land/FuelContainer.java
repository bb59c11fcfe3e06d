package org.renvaro.constants.land;

/**
 * A kingdom item that runs on fuel, up to a maximum.
 */
public interface FuelContainer {
    double getFuel();

    void setFuel(double fuel);

    double getMaxFuel();

    default boolean hasFuel(double amount) {
        return getFuel() >= amount;
    }

    /**
     * Adds fuel (a negative amount takes it), kept between 0 and the maximum.
     */
    default void addFuel(double amount) {
        setFuel(Math.max(0, Math.min(getMaxFuel(), getFuel() + amount)));
    }
}

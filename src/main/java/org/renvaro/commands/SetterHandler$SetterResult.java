package org.renvaro.commands;

public enum SetterHandler$SetterResult {
    ADDITION,
    SUBTRACTION,
    SET,
    UNKNOWN,
    NOT_NUMBER;

    private double value;

    /**
     * Stores the value on the enum constant itself and returns that same constant for chaining.
     */
    public final SetterHandler$SetterResult withValue(double newValue) {
        value = newValue;
        return this;
    }

    public final double getValue() {
        return value;
    }
}

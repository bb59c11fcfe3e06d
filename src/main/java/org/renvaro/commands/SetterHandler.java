/*
 * Applies a numeric edit to a current value. The string overload parses the amount and hands it to
 * the double overload. That overload maps an operation word onto add, subtract or replace,
 * ignoring case, and returns a result constant that carries the new value. tabComplete offers the
 * operation words that start with the typed text.
 */
package org.renvaro.commands;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class SetterHandler {
    private static final List<String> operations = Arrays.asList("add", "decrease", "set");

    public static SetterResult eval(String operation, double current, String given) {
        double number;
        try {
            number = Double.parseDouble(given);
        } catch (NumberFormatException e) {
            // Parsing runs before the operation is looked at, so bad input with an unknown
            // operation reports NOT_NUMBER rather than UNKNOWN.
            return SetterResult.NOT_NUMBER;
        }
        return eval(operation, current, number);
    }

    public static SetterResult eval(String operation, double current, double given) {
        switch (operation.toLowerCase(Locale.ENGLISH)) {
            case "increase":
            case "add":
                // Example: operation "Add" with current 10 and given 2.5 returns ADDITION carrying
                // 12.5.
                return SetterResult.ADDITION.withValue(current + given);
            case "remove":
            case "decrease":
                return SetterResult.SUBTRACTION.withValue(current - given);
            case "set":
            case "setraw":
                return SetterResult.SET.withValue(given);
            default:
                return SetterResult.UNKNOWN;
        }
    }

    public static List<String> tabComplete(String given) {
        // With null or empty input, every listed operation word is offered.
        if (Strings.isNullOrEmpty(given)) return operations;
        return operations.stream().filter(s -> s.startsWith(given.toLowerCase())).collect(Collectors.toList());
    }

    public enum SetterResult {
        ADDITION,
        SUBTRACTION,
        SET,
        UNKNOWN,
        NOT_NUMBER;

        private double value;

        /**
         * The value is stored on the enum constant itself, which every caller shares, so read
         * getValue before the next eval call overwrites it.
         */
        public final SetterResult withValue(double newValue) {
            value = newValue;
            return this;
        }

        public final double getValue() {
            return value;
        }
    }
}

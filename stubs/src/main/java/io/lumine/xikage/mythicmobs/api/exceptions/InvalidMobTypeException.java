// Stands in for MythicMobs' io.lumine.xikage.mythicmobs.api.exceptions.InvalidMobTypeException.
package io.lumine.xikage.mythicmobs.api.exceptions;

public class InvalidMobTypeException extends Exception {
    public InvalidMobTypeException(String message) {
        super(message);
    }
}

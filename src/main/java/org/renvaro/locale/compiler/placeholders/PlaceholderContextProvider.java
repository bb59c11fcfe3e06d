/*
 * Resolves placeholder names to values; EMPTY returns null for any name.
 */
package org.renvaro.locale.compiler.placeholders;

public interface PlaceholderContextProvider {
    PlaceholderContextProvider EMPTY = new EmptyPlaceholderContextProvider();

    Object processPlaceholder(String placeholder);
}

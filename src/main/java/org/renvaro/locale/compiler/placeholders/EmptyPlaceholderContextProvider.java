/*
 * Placeholder provider that resolves every name to null.
 */
package org.renvaro.locale.compiler.placeholders;

final class EmptyPlaceholderContextProvider implements PlaceholderContextProvider {
    @Override
    public final Object processPlaceholder(String placeholder) {
        return null;
    }
}

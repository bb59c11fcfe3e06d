/*
 * Holds one parsed kingdoms placeholder: which value to read, whether to read it from the other
 * side of the context, and an optional formatting step. request asks the KingdomsPlaceholder for
 * the raw value from a PlaceholderContextBuilder, turns a null into KingdomsLang.NONE, and only
 * then lets the modifier reshape it. A modifier changes only values of the type it formats and
 * passes any other value through unchanged.
 */
package org.renvaro.locale.compiler.placeholders;

import org.renvaro.locale.KingdomsLang;
import org.renvaro.utils.string.StringUtils;
import org.renvaro.utils.time.TimeFormatter;

/**
 * A parsed %kingdoms_[other_][fancy_|short_|time_|date_|bool_]name% placeholder. "other_" reads
 * the other (relational) side of the message; the modifier formats the value.
 */
public final class Placeholder {
    private final KingdomsPlaceholder placeholder;
    private final boolean other;
    private final Modifier modifier;

    /**
     * Built by PlaceholderParser.parsePlaceholder; a null modifier means the value is returned as
     * read.
     */
    Placeholder(KingdomsPlaceholder placeholder, boolean other, Modifier modifier) {
        this.placeholder = placeholder;
        this.other = other;
        this.modifier = modifier;
    }

    /**
     * The value, or {@link KingdomsLang#NONE} when the player, kingdom or nation it is read from
     * is missing.
     */
    public Object request(PlaceholderContextBuilder context) {
        Object value = placeholder.request(context, other);
        // The null check comes before the modifier, so a modifier never receives null and NONE is
        // never reformatted.
        if (value == null) return KingdomsLang.NONE;
        return modifier == null ? value : modifier.apply(value);
    }

    enum Modifier {
        FANCY, SHORT, TIME, DATE, BOOL;

        Object apply(Object value) {
            switch (this) {
                case FANCY:
                    return value instanceof Number ? StringUtils.toFancyNumber(((Number) value).doubleValue()) : value;
                case SHORT:
                    return value instanceof Number ? shorten(((Number) value).doubleValue()) : value;
                case TIME:
                    return value instanceof Number ? TimeFormatter.of(((Number) value).longValue()) : value;
                case DATE:
                    return value instanceof Number ? TimeFormatter.dateOf(((Number) value).longValue()) : value;
                // All other constants are handled above, so this branch serves BOOL: a Boolean
                // becomes ENABLED or DISABLED, any other value is unchanged.
                default:
                    return value instanceof Boolean ? ((Boolean) value ? KingdomsLang.ENABLED : KingdomsLang.DISABLED) : value;
            }
        }

        /**
         * 1500 gives "1.5K", 2000000 gives "2M".
         */
        private static String shorten(double number) {
            String[] units = {"", "K", "M", "B", "T"};
            int unit = 0;
            // Stops at "T", so bigger values keep that unit: 5e15 is divided four times to 5000
            // and gives "5000T". Math.abs lets negatives shrink too, so -1500 gives "-1.5K".
            while (Math.abs(number) >= 1000 && unit < units.length - 1) {
                number /= 1000;
                unit++;
            }
            // ENGLISH keeps the dot as decimal separator, which the ".0" check below relies on.
            // Rounding can reach 1000 after the loop: 999999 becomes 999.999, prints as "1000.0"
            // and ends as "1000K".
            String text = String.format(java.util.Locale.ENGLISH, "%.1f", number);
            if (text.endsWith(".0")) text = text.substring(0, text.length() - 2);
            return text + units[unit];
        }
    }
}

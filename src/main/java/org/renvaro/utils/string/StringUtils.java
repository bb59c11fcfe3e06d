package org.renvaro.utils.string;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Text helpers.
 */
public final class StringUtils {
    /**
     * DecimalFormat is not thread-safe, so each thread gets its own.
     */
    private static final ThreadLocal<DecimalFormat> FANCY_NUMBER =
            ThreadLocal.withInitial(() -> new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)));

    private StringUtils() {
    }

    /**
     * Grouped thousands and at most two decimals: 1234567.891 gives "1,234,567.89".
     */
    public static String toFancyNumber(double number) {
        return FANCY_NUMBER.get().format(number);
    }

    public static String toFancyNumber(long number) {
        return FANCY_NUMBER.get().format(number);
    }

    /**
     * The form of a name in configuration keys: lower case with dashes, "MAX_MEMBERS" gives
     * "max-members".
     */
    public static String configOption(String name) {
        return name.toLowerCase(Locale.ENGLISH).replace('_', '-');
    }

    public static String configOption(Enum<?> option) {
        return configOption(option.name());
    }

    public static String buildArguments(String[] args, String separator) {
        return String.join(separator, args);
    }

    public static String join(String separator, Collection<String> items, Function<String, String> mapper) {
        return items.stream().map(mapper).collect(Collectors.joining(separator));
    }

    /**
     * Replaces every occurrence literally (no regular expression).
     */
    public static String replace(String text, String find, String replacement) {
        return text.replace(find, replacement);
    }

    public static String remove(String text, String toRemove) {
        return text.replace(toRemove, "");
    }

    /**
     * Splits at each separator without a regular expression, keeping empty parts:
     * "a..b" with '.' gives ["a", "", "b"].
     */
    public static String[] splitArray(String text, char separator) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == separator) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts.toArray(new String[0]);
    }

    public static String deleteWhitespace(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (!Character.isWhitespace(ch)) builder.append(ch);
        }
        return builder.toString();
    }

    /**
     * Each word (split at underscores and spaces) gets an upper-case first letter and the rest
     * lower case: "DEATH_DUEL" gives "Death Duel".
     */
    public static String capitalize(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '_' || ch == ' ') {
                builder.append(' ');
                wordStart = true;
            } else {
                builder.append(wordStart ? Character.toUpperCase(ch) : Character.toLowerCase(ch));
                wordStart = false;
            }
        }
        return builder.toString();
    }

    /**
     * A text of random length between the bounds (both included), drawn from the characters.
     */
    public static String random(int minLength, int maxLength, String characters) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        int length = minLength >= maxLength ? minLength : random.nextInt(minLength, maxLength + 1);
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) builder.append(characters.charAt(random.nextInt(characters.length())));
        return builder.toString();
    }

    /**
     * The first index at which any of the searched texts occurs, -1 when none does.
     */
    public static int indexOfAny(String text, String... searches) {
        int found = -1;
        for (String search : searches) {
            int index = text.indexOf(search);
            if (index >= 0 && (found < 0 || index < found)) found = index;
        }
        return found;
    }

    /**
     * An http or https URL with a host, or null when the text is not one.
     */
    public static URL validateURL(String text) {
        try {
            URL url = new URL(text);
            url.toURI();
            String protocol = url.getProtocol();
            if (!protocol.equals("http") && !protocol.equals("https")) return null;
            if (url.getHost() == null || url.getHost().isEmpty()) return null;
            return url;
        } catch (MalformedURLException | URISyntaxException e) {
            return null;
        }
    }

    /**
     * Reads only the image header to get its width and height. Null when the address cannot be
     * read or is not an image format the runtime knows.
     */
    public static Dimension getImageSize(URL url) {
        try (InputStream in = url.openStream(); ImageInputStream image = ImageIO.createImageInputStream(in)) {
            if (image == null) return null;
            Iterator<ImageReader> readers = ImageIO.getImageReaders(image);
            if (!readers.hasNext()) return null;
            ImageReader reader = readers.next();
            try {
                reader.setInput(image);
                return new Dimension(reader.getWidth(0), reader.getHeight(0));
            } finally {
                reader.dispose();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * "ClassName{field=value, ...}" over the object's own non-static fields and those of its
     * superclasses.
     */
    public static String generatedToString(Object object) {
        StringBuilder builder = new StringBuilder(object.getClass().getSimpleName()).append('{');
        boolean first = true;
        for (Class<?> type = object.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                if (!first) builder.append(", ");
                first = false;
                builder.append(field.getName()).append('=');
                try {
                    field.setAccessible(true);
                    builder.append(field.get(object));
                } catch (ReflectiveOperationException | RuntimeException e) {
                    builder.append('?');
                }
            }
        }
        return builder.append('}').toString();
    }

    /**
     * Lower case by English rules, so the result does not depend on the server's locale (a
     * Turkish locale would turn "I" into a dotless "ı").
     */
    public static String toLatinLowerCase(String text) {
        return text.toLowerCase(Locale.ENGLISH);
    }

    /**
     * True when the text has a digit of any script ("5", "٥", "५").
     */
    public static boolean containsAnyLangNumber(String text) {
        return text.codePoints().anyMatch(Character::isDigit);
    }

    /**
     * True when every character is a basic Latin (ASCII) one.
     */
    public static boolean isEnglish(String text) {
        return text.chars().allMatch(ch -> ch < 128);
    }

    /**
     * True when the text has a character that is neither a letter, a digit nor whitespace.
     */
    public static boolean hasSymbol(String text) {
        return text.codePoints().anyMatch(ch -> !Character.isLetterOrDigit(ch) && !Character.isWhitespace(ch));
    }
}

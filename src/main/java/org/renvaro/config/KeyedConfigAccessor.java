package org.renvaro.config;

import java.util.List;

import org.renvaro.locale.compiler.placeholders.PlaceholderContextProvider;
import org.renvaro.utils.compilers.MathCompiler;
import org.snakeyaml.engine.v2.nodes.Node;

/**
 * An accessor bound to one option path.
 */
public interface KeyedConfigAccessor {
    /**
     * The option as a section, or null when its value is not a section.
     */
    ConfigAccessor getSection();

    String getString();

    List<String> getStringList();

    boolean getBoolean();

    int getInt();

    double getDouble();

    /**
     * The option as a time in milliseconds (seconds when unitless), 0 when unset.
     */
    long getTimeMillis();

    /**
     * The option as a time in milliseconds; a maths expression (in seconds) is evaluated with the
     * context. Null when unset.
     */
    Long getTime(PlaceholderContextProvider context);

    MathCompiler.Expression getMathExpression();

    /**
     * The option one level deeper.
     */
    KeyedConfigAccessor withProperty(String key);

    boolean isSet();

    /**
     * The resolved path, for messages.
     */
    String getDynamicOption();

    Node getNode();
}

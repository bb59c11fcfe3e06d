/*
 * Turns a config entry into message text, either as one string or as a section whose keys are
 * conditions compiled to logical operands, each paired with a message. parseRaw keeps the strings
 * raw, while parse compiles each one through MessageCompiler and wraps the results in a
 * conditional or simple container whose get builds a MessageObject. Compile errors reach a handler
 * that logs a warning naming the option and its source line.
 */
package org.renvaro.locale.compiler.container;

import java.util.ArrayList;
import java.util.List;

import org.renvaro.config.ConfigAccessor;
import org.renvaro.config.KeyedConfigAccessor;
import org.renvaro.data.Pair;
import org.snakeyaml.engine.v2.exceptions.Mark;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.main.KLogger;
import org.renvaro.utils.compilers.ConditionalCompiler;
import org.renvaro.utils.compilers.ConditionalCompiler.LogicalOperand;
import org.renvaro.utils.config.ConfigSection;

public interface MessageContainer {
    MessageObject get(MessageBuilder builder);

    static List<Pair<LogicalOperand, String>> parseRaw(KeyedConfigAccessor accessor) {
        List<Pair<LogicalOperand, String>> list = new ArrayList<>();
        // An unset entry yields an empty list rather than null, so callers simply see no variants.
        if (!accessor.isSet()) return list;
        ConfigAccessor section;

        if ((section = accessor.getSection()) != null) {
            ConfigSection values = section.getSection();
            // Each key is compiled as a condition and evaluated once, here; list order follows the
            // order getKeys returns.
            for (String key : section.getKeys()) list.add(Pair.of(ConditionalCompiler.compile(key).evaluate(), values.getString(key)));
        }
        else {
            // A plain string carries no condition, so its operand slot is null.
            list.add(Pair.of(null, accessor.getString()));
        }

        return list;
    }

    static MessageContainer parse(KeyedConfigAccessor accessor) {
        ConfigAccessor section;
        MessageContainer container;

        if ((section = accessor.getSection()) != null) {
            ConfigSection values = section.getSection();
            List<Pair<LogicalOperand, MessageObject>> list = new ArrayList<>(2);
            container = new ConditionalMessageContainer(list);

            // Keys are conditions and values are message sources; for example, two keys give two
            // operand–message pairs.
            for (String key : section.getKeys())
                list.add(
                        Pair.of(
                                ConditionalCompiler.compile(key).evaluate(),
                                MessageCompiler.compile(
                                        values.getString(key),
                                        MessageCompiler.defaultSettingsWithErrorHandler((compiler) -> {
                                            // If the node has no start mark, orElseThrow raises
                                            // NoSuchElementException inside the handler instead of
                                            // logging.
                                            Mark mark = values.getNode(key).getStartMark().orElseThrow();

                                            KLogger.warn("While parsing '" + accessor.getDynamicOption() + "' macro, line " + mark.getLine() + ":\n" + compiler.joinExceptions());
                                        })
                                )
                        )
                );

        } else {
            // Without a section the whole entry is one message compiled with no condition.
            container = new SimpleMessageContainer(
                    MessageCompiler.compile(
                            accessor.getString(),
                            MessageCompiler.defaultSettingsWithErrorHandler((compiler) -> {
                                Mark mark = accessor.getNode().getStartMark().orElseThrow();

                                KLogger.warn("While parsing '" + accessor.getDynamicOption() + "' macro, line " + mark.getLine() + ":\n" + compiler.joinExceptions());

                            })
                    )
            );
        }

        return container;

    }
}

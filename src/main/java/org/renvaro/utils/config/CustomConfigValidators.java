/*
 * Builds, once in the static block, a read-only table of three scalar validators keyed by type
 * name. Each validator wraps a compile step, so any RuntimeException the step throws becomes a
 * validator error that quotes the offending text. Missing, non-scalar and YAML-null nodes are
 * rejected before any check runs.
 */
package org.renvaro.utils.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.renvaro.libs.snakeyaml.validation.NodeValidator;
import org.renvaro.utils.compilers.ConditionalCompiler;
import org.renvaro.utils.compilers.MathCompiler;
import org.renvaro.utils.time.TimeUtils;
import org.snakeyaml.engine.v2.nodes.Node;

/**
 * The custom value types that schemas may name besides the built-in ones: "math" (a maths
 * expression), "time" (a time text or a maths expression) and "condition" (a condition).
 */
public final class CustomConfigValidators {
    private static final Map<String, NodeValidator> VALIDATORS;

    static {
        Map<String, NodeValidator> validators = new HashMap<>();
        validators.put("math", scalar("maths expression", MathCompiler::compile));
        validators.put("time", scalar("time", value -> {
            // Text that TimeUtils reads as a time passes; any other text must compile as a maths
            // expression, the same fallback that ConfigSection.parseTime uses.
            if (TimeUtils.parseTime(value, TimeUnit.SECONDS) == null) MathCompiler.compile(value);
        }));
        // A RuntimeException from compiling or from evaluate() is reported as an error.
        validators.put("condition", scalar("condition", value -> ConditionalCompiler.compile(value).evaluate()));
        VALIDATORS = Collections.unmodifiableMap(validators);
    }

    private CustomConfigValidators() {
    }

    /**
     * The validators by lower-case type name, for Validator.validate.
     */
    public static Map<String, NodeValidator> getValidators() {
        return VALIDATORS;
    }

    private static NodeValidator scalar(String type, Consumer<String> check) {
        return (node, path, validator) -> {
            String value = ConfigSection.scalar(node);
            // ConfigSection.scalar returns null for lists and mappings too, so describe() names
            // their node type in the error.
            if (value == null) {
                validator.error(node, path, "expected a " + type + ", got " + describe(node));
                return;
            }
            try {
                check.accept(value);
            } catch (RuntimeException ex) {
                validator.error(node, path, "invalid " + type + " '" + value + "': " + ex.getMessage());
            }
        };
    }

    private static String describe(Node node) {
        return node == null ? "nothing" : node.getNodeType().name().toLowerCase(java.util.Locale.ENGLISH);
    }
}

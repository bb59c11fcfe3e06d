// Stands in for the YAML schema validation of the plug-in maker's relocated YAML library (no public counterpart).
package org.renvaro.libs.snakeyaml.validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.snakeyaml.engine.v2.nodes.Node;

/** One validation run: the custom validators by name and the faults found so far. */
public final class Validator {
    private final Map<String, NodeValidator> validators;
    private final List<String> errors = new ArrayList<>();

    private Validator(Map<String, NodeValidator> validators) {
        this.validators = validators;
    }

    /**
     * Checks a document against a schema; the custom validators are looked up by lower-case name.
     * Returns one message per fault ("line 12: damage: expected decimal, got 'ten'"), empty when valid.
     */
    public static List<String> validate(Node node, NodeValidator schema, Map<String, NodeValidator> validators) {
        Validator validator = new Validator(validators == null ? Collections.emptyMap() : validators);
        schema.validate(node, "", validator);
        return validator.errors;
    }

    /** The custom validator of that name, or null. */
    public NodeValidator getValidator(String name) {
        return validators.get(name.toLowerCase(Locale.ENGLISH));
    }

    /** Reports a fault of the node (null when the fault is a missing option) at the path. */
    public void error(Node node, String path, String message) {
        String where = node == null ? "" : node.getStartMark().map(mark -> "line " + (mark.getLine() + 1) + ": ").orElse("");
        errors.add(where + (path.isEmpty() ? "(root)" : path) + ": " + message);
    }
}

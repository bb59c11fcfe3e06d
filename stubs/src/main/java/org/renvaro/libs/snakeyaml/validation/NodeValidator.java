// Stands in for the YAML schema validation of the plug-in maker's relocated YAML library (no public counterpart).
package org.renvaro.libs.snakeyaml.validation;

import org.snakeyaml.engine.v2.nodes.Node;

/**
 * Checks a YAML node. A schema file read with {@link #parse(Node)} gives one; custom validators
 * (named in schemas by the keys of the map given to {@link Validator#validate}) are lambdas.
 */
@FunctionalInterface
public interface NodeValidator {
    /** Checks the node found at the dotted path ("" for the root) and reports each fault to the validator. */
    void validate(Node node, String path, Validator validator);

    /**
     * Reads a schema. A scalar names the accepted types, separated by "|": string (any scalar),
     * int, decimal, boolean, list, section, any, or the name of a custom validator. A mapping is a
     * section whose keys are the known options, each with its own schema, plus these settings in
     * parentheses: (type) as above instead of section, (required) true when the option must be
     * present, (values) the schema of the options not listed (without it they are reported as
     * unknown), (elements) the schema of each element of a list.
     */
    static NodeValidator parse(Node schema) {
        return SchemaValidator.parse(schema);
    }
}

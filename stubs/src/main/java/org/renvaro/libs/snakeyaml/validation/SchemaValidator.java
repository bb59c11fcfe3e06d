// Stands in for the YAML schema validation of the plug-in maker's relocated YAML library (no public counterpart).
package org.renvaro.libs.snakeyaml.validation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.snakeyaml.engine.v2.nodes.MappingNode;
import org.snakeyaml.engine.v2.nodes.Node;
import org.snakeyaml.engine.v2.nodes.NodeTuple;
import org.snakeyaml.engine.v2.nodes.ScalarNode;
import org.snakeyaml.engine.v2.nodes.SequenceNode;
import org.snakeyaml.engine.v2.nodes.Tag;

/** A schema read by {@link NodeValidator#parse(Node)}. */
final class SchemaValidator implements NodeValidator {
    private final List<String> types;
    private final boolean required;
    private final Map<String, SchemaValidator> options;
    private final SchemaValidator values;
    private final SchemaValidator elements;

    private SchemaValidator(List<String> types, boolean required, Map<String, SchemaValidator> options,
                            SchemaValidator values, SchemaValidator elements) {
        this.types = types;
        this.required = required;
        this.options = options;
        this.values = values;
        this.elements = elements;
    }

    static SchemaValidator parse(Node schema) {
        if (schema instanceof ScalarNode scalar) return new SchemaValidator(types(scalar.getValue()), false, Map.of(), null, null);
        if (!(schema instanceof MappingNode mapping)) throw new IllegalArgumentException("A schema is a type name or a section, not " + schema.getNodeType());
        List<String> types = List.of("section");
        boolean required = false;
        Map<String, SchemaValidator> options = new LinkedHashMap<>();
        SchemaValidator values = null, elements = null;
        for (NodeTuple tuple : mapping.getValue()) {
            String key = ((ScalarNode) tuple.getKeyNode()).getValue();
            Node value = tuple.getValueNode();
            switch (key) {
                case "(type)" -> types = types(((ScalarNode) value).getValue());
                case "(required)" -> required = Boolean.parseBoolean(((ScalarNode) value).getValue());
                case "(values)" -> values = parse(value);
                case "(elements)" -> elements = parse(value);
                default -> options.put(key, parse(value));
            }
        }
        return new SchemaValidator(types, required, options, values, elements);
    }

    private static List<String> types(String expression) {
        List<String> types = new ArrayList<>();
        for (String type : expression.split("\\|")) types.add(type.trim().toLowerCase(Locale.ENGLISH));
        return types;
    }

    @Override
    public void validate(Node node, String path, Validator validator) {
        for (String type : types) {
            if (!matches(type, node, validator)) continue;
            if (type.equals("section")) validateSection((MappingNode) node, path, validator);
            else if (type.equals("list") && elements != null) validateList((SequenceNode) node, path, validator);
            else if (isCustom(type)) validator.getValidator(type).validate(node, path, validator);
            return;
        }
        validator.error(node, path, "expected " + String.join(" or ", types) + ", got " + describe(node));
    }

    private static boolean isCustom(String type) {
        return switch (type) {
            case "string", "int", "decimal", "boolean", "list", "section", "any" -> false;
            default -> true;
        };
    }

    private static boolean matches(String type, Node node, Validator validator) {
        Tag tag = node.getTag();
        return switch (type) {
            case "any" -> true;
            case "section" -> node instanceof MappingNode;
            case "list" -> node instanceof SequenceNode;
            case "string" -> node instanceof ScalarNode && !tag.equals(Tag.NULL);
            case "int" -> node instanceof ScalarNode && tag.equals(Tag.INT);
            case "decimal" -> node instanceof ScalarNode && (tag.equals(Tag.INT) || tag.equals(Tag.FLOAT));
            case "boolean" -> node instanceof ScalarNode && tag.equals(Tag.BOOL);
            default -> {
                if (validator.getValidator(type) == null) throw new IllegalStateException("Unknown schema type: " + type);
                yield true;
            }
        };
    }

    private void validateSection(MappingNode section, String path, Validator validator) {
        Map<String, Node> present = new LinkedHashMap<>();
        for (NodeTuple tuple : section.getValue()) {
            String key = tuple.getKeyNode() instanceof ScalarNode scalar ? scalar.getValue() : String.valueOf(tuple.getKeyNode());
            present.put(key, tuple.getValueNode());
        }
        for (Map.Entry<String, SchemaValidator> option : options.entrySet()) {
            if (option.getValue().required && !present.containsKey(option.getKey())) {
                validator.error(section, join(path, option.getKey()), "missing required option");
            }
        }
        for (Map.Entry<String, Node> entry : present.entrySet()) {
            String childPath = join(path, entry.getKey());
            SchemaValidator schema = options.getOrDefault(entry.getKey(), values);
            if (schema == null) validator.error(entry.getValue(), childPath, "unknown option");
            else schema.validate(entry.getValue(), childPath, validator);
        }
    }

    private void validateList(SequenceNode list, String path, Validator validator) {
        List<Node> nodes = list.getValue();
        for (int i = 0; i < nodes.size(); i++) elements.validate(nodes.get(i), path + '[' + i + ']', validator);
    }

    private static String join(String path, String key) {
        return path.isEmpty() ? key : path + '.' + key;
    }

    private static String describe(Node node) {
        if (node instanceof ScalarNode scalar) return scalar.getTag().equals(Tag.NULL) ? "nothing" : "'" + scalar.getValue() + "'";
        return node instanceof MappingNode ? "a section" : "a list";
    }
}

package org.renvaro.utils.compilers;

import java.util.Locale;
import java.util.function.Function;

/**
 * Compiles the conditions of configuration keys, such as
 * {@code kingdoms_might > kingdoms_other_might * 2 and not kingdoms_pacifist} or
 * {@code channel_id == 'global' || distance <= 100}, into a tree of {@link LogicalOperand}s.
 * <p>
 * Precedence, lowest first: {@code or}/{@code ||}, {@code and}/{@code &&}, {@code not}/{@code !},
 * then one comparison ({@code == != < <= > >=}) between two operands. An operand is a quoted text
 * ('...' or "..."), {@code true}/{@code false}, a variable (a bare name or a %placeholder%), or a
 * maths expression compiled by {@link MathCompiler} ({@code lvl * 2 + 1}). Parentheses group
 * conditions as well as maths. The single word {@code else} is a condition that always holds
 * (the fallback entry of a conditional message).
 */
public final class ConditionalCompiler {
    private final String text;
    private int pos;

    private ConditionalCompiler(String text) {
        this.text = text;
    }

    /**
     * The returned compiler parses on {@link #evaluate()}.
     */
    public static ConditionalCompiler compile(String condition) {
        return new ConditionalCompiler(condition);
    }

    /**
     * Parses the condition into its operand tree.
     *
     * @throws MathCompiler.CompilerException for a malformed condition, naming the index of the
     *                                        fault.
     */
    public LogicalOperand evaluate() {
        pos = 0;
        skipWhitespace();
        if (pos >= text.length()) throw error("Empty condition");
        LogicalOperand result = parseOr();
        skipWhitespace();
        if (pos < text.length()) throw error("Unexpected '" + text.charAt(pos) + '\'');
        // A lone operand ("kingdoms_has_nation") is judged by its truth, so the result is always
        // a Boolean.
        return result instanceof Operand ? new Truth(result, false) : result;
    }

    private MathCompiler.CompilerException error(String problem) {
        return new MathCompiler.CompilerException(problem, text, pos);
    }

    private void skipWhitespace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    /**
     * Whether the keyword stands at the index as a whole word.
     */
    private boolean isWordAt(String word, int index) {
        if (!text.regionMatches(true, index, word, 0, word.length())) return false;
        if (index > 0 && MathCompiler.isIdentifierPart(text.charAt(index - 1))) return false;
        int end = index + word.length();
        return end >= text.length() || !MathCompiler.isIdentifierPart(text.charAt(end));
    }

    private boolean consumeOperator(String symbol, String word) {
        skipWhitespace();
        if (text.startsWith(symbol, pos)) {
            pos += symbol.length();
            return true;
        }
        if (word != null && isWordAt(word, pos)) {
            pos += word.length();
            return true;
        }
        return false;
    }

    private LogicalOperand parseOr() {
        LogicalOperand left = parseAnd();
        while (consumeOperator("||", "or")) left = new Logical(false, left, parseAnd());
        return left;
    }

    private LogicalOperand parseAnd() {
        LogicalOperand left = parseNot();
        while (consumeOperator("&&", "and")) left = new Logical(true, left, parseNot());
        return left;
    }

    private LogicalOperand parseNot() {
        skipWhitespace();
        if (text.startsWith("!", pos) && !text.startsWith("!=", pos)) {
            pos++;
            return new Truth(parseNot(), true);
        }
        if (isWordAt("not", pos)) {
            pos += 3;
            return new Truth(parseNot(), true);
        }
        return parseComparison();
    }

    private LogicalOperand parseComparison() {
        skipWhitespace();
        if (pos < text.length() && text.charAt(pos) == '(') {
            // Either a grouped condition or the start of a maths operand like "(a + b) > c".
            // It is a group only if what follows the closing parenthesis continues no operand.
            int start = pos;
            try {
                pos++;
                LogicalOperand inner = parseOr();
                skipWhitespace();
                if (pos < text.length() && text.charAt(pos) == ')') {
                    pos++;
                    skipWhitespace();
                    if (pos >= text.length() || "=!<>+-*/%^".indexOf(text.charAt(pos)) < 0) return inner;
                }
            } catch (MathCompiler.CompilerException ignored) {
                // Not a condition group; read it as a maths operand below.
            }
            pos = start;
        }

        Operand left = parseOperand();
        Comparison.Type type = parseComparisonType();
        if (type == null) return left;
        return new Comparison(type, left, parseOperand());
    }

    private Comparison.Type parseComparisonType() {
        skipWhitespace();
        for (Comparison.Type type : Comparison.Type.values()) {
            if (text.startsWith(type.symbol, pos)) {
                pos += type.symbol.length();
                return type;
            }
        }
        return null;
    }

    private Operand parseOperand() {
        skipWhitespace();
        if (pos >= text.length()) throw error("Expected an operand");
        char quote = text.charAt(pos);
        if (quote == '\'' || quote == '"') {
            StringBuilder builder = new StringBuilder();
            int start = pos++;
            while (true) {
                if (pos >= text.length()) {
                    pos = start;
                    throw error("Unclosed text");
                }
                char ch = text.charAt(pos++);
                if (ch == quote) break;
                if (ch == '\\' && pos < text.length()) ch = text.charAt(pos++);
                builder.append(ch);
            }
            return new Operand(OperandType.STRING, builder.toString(), null);
        }

        int start = pos;
        int end = operandEnd(start);
        String source = text.substring(start, end).trim();
        if (source.isEmpty()) throw error("Expected an operand");
        pos = end;

        String lower = source.toLowerCase(Locale.ENGLISH);
        if (lower.equals("true") || lower.equals("else")) return new Operand(OperandType.VARIABLE, source, Boolean.TRUE);
        if (lower.equals("false")) return new Operand(OperandType.VARIABLE, source, Boolean.FALSE);

        if (isPlainVariable(source)) {
            String name = source.charAt(0) == '%' ? source.substring(1, source.length() - 1).trim() : source;
            return new Operand(OperandType.VARIABLE, name, null);
        }
        try {
            return new Operand(OperandType.ARITHMETIC, source, MathCompiler.compile(source));
        } catch (MathCompiler.CompilerException ex) {
            pos = text.indexOf(source, start) + ex.getIndex();
            throw error(ex.getMessage().substring(0, ex.getMessage().indexOf(" at index ")));
        }
    }

    private static boolean isPlainVariable(String source) {
        if (source.length() > 2 && source.charAt(0) == '%' && source.charAt(source.length() - 1) == '%')
            return source.indexOf('%', 1) == source.length() - 1;
        if (!MathCompiler.isIdentifierStart(source.charAt(0))) return false;
        for (int i = 1; i < source.length(); i++) {
            if (!MathCompiler.isIdentifierPart(source.charAt(i))) return false;
        }
        return true;
    }

    /**
     * The end of the maths text starting at the index: the first comparison or logical operator,
     * or unmatched ')', outside parentheses and placeholders.
     */
    private int operandEnd(int index) {
        int depth = 0;
        boolean expectOperand = true;
        for (int i = index; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (Character.isWhitespace(ch)) continue;
            if (ch == '%' && expectOperand) {
                int close = text.indexOf('%', i + 1);
                if (close < 0) return text.length();
                i = close;
                expectOperand = false;
                continue;
            }
            if (ch == '(') depth++;
            else if (ch == ')') {
                if (depth == 0) return i;
                depth--;
            } else if (depth == 0) {
                if ("=!<>&|'\"".indexOf(ch) >= 0) return i;
                if (isWordAt("and", i) || isWordAt("or", i) || isWordAt("not", i)) return i;
            }
            expectOperand = "+-*/%^(,".indexOf(ch) >= 0;
        }
        return text.length();
    }

    /**
     * A compiled condition or operand. eval resolves variables through the given function and
     * returns a Boolean for conditions, a Double for maths, a String for quoted text, and the
     * resolver's value (which may be null) for a variable.
     */
    public interface LogicalOperand {
        Object eval(Function<String, Object> variableResolver);
    }

    /**
     * The truth of a value: booleans as they are, numbers when not zero, the texts "true" and
     * "yes" and non-zero numeric texts; null and anything else is false.
     */
    static boolean isTrue(Object value) {
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).doubleValue() != 0;
        if (value == null) return false;
        String string = value.toString().trim();
        if (string.equalsIgnoreCase("true") || string.equalsIgnoreCase("yes")) return true;
        Double number = asNumber(string);
        return number != null && number != 0;
    }

    private static Double asNumber(Object value) {
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (value == null || value instanceof Boolean) return null;
        try {
            return Double.parseDouble(value.toString().trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static final class Operand implements LogicalOperand {
        private final OperandType type;
        private final String text;
        /**
         * The literal for quoted text and true/false, the compiled maths for ARITHMETIC.
         */
        private final Object value;

        Operand(OperandType type, String text, Object value) {
            this.type = type;
            this.text = text;
            this.value = type == OperandType.STRING ? text : value;
        }

        @Override
        public Object eval(Function<String, Object> variableResolver) {
            switch (type) {
                case STRING: return value;
                case ARITHMETIC: return ((MathCompiler.Expression) value).eval(variableResolver);
                default: return value != null ? value : variableResolver.apply(text);
            }
        }

        /**
         * For (in)equality a bare name that resolves to nothing stands for itself, so
         * {@code channel_id == global} works without quotes.
         */
        Object evalForEquality(Function<String, Object> variableResolver) {
            Object result = eval(variableResolver);
            return result == null && type == OperandType.VARIABLE ? text : result;
        }

        @Override
        public String toString() {
            return type == OperandType.STRING ? '\'' + text + '\'' : text;
        }
    }

    /**
     * The truth of an operand, or its negation for "not".
     */
    private static final class Truth implements LogicalOperand {
        private final LogicalOperand operand;
        private final boolean negate;

        Truth(LogicalOperand operand, boolean negate) {
            this.operand = operand;
            this.negate = negate;
        }

        @Override
        public Object eval(Function<String, Object> variableResolver) {
            return isTrue(operand.eval(variableResolver)) != negate;
        }

        @Override
        public String toString() {
            return negate ? "not " + operand : operand.toString();
        }
    }

    private static final class Logical implements LogicalOperand {
        private final boolean and;
        private final LogicalOperand left, right;

        Logical(boolean and, LogicalOperand left, LogicalOperand right) {
            this.and = and;
            this.left = left;
            this.right = right;
        }

        /**
         * Short-circuits: the right side is not evaluated when the left decides.
         */
        @Override
        public Object eval(Function<String, Object> variableResolver) {
            boolean first = isTrue(left.eval(variableResolver));
            if (and ? !first : first) return first;
            return isTrue(right.eval(variableResolver));
        }

        @Override
        public String toString() {
            return "(" + left + (and ? " and " : " or ") + right + ')';
        }
    }

    private static final class Comparison implements LogicalOperand {
        enum Type {
            // Two-character symbols first, so "<=" is not read as "<".
            EQUALS("=="), NOT_EQUALS("!="), LESS_OR_EQUAL("<="), GREATER_OR_EQUAL(">="), LESS("<"), GREATER(">");

            final String symbol;

            Type(String symbol) {
                this.symbol = symbol;
            }
        }

        private final Type type;
        private final Operand left, right;

        Comparison(Type type, Operand left, Operand right) {
            this.type = type;
            this.left = left;
            this.right = right;
        }

        /**
         * Numbers (and numeric texts) compare by value; otherwise == and != compare booleans by
         * truth and texts ignoring case, while an ordering comparison of non-numbers throws.
         */
        @Override
        public Object eval(Function<String, Object> variableResolver) {
            if (type == Type.EQUALS || type == Type.NOT_EQUALS) {
                Object a = left.evalForEquality(variableResolver), b = right.evalForEquality(variableResolver);
                return equal(a, b) == (type == Type.EQUALS);
            }

            Object a = left.eval(variableResolver), b = right.eval(variableResolver);
            Double x = asNumber(a), y = asNumber(b);
            if (x == null || y == null)
                throw new IllegalArgumentException("Cannot compare non-numbers: " + a + ' ' + type.symbol + ' ' + b + " in " + this);
            switch (type) {
                case LESS: return x < y;
                case LESS_OR_EQUAL: return x <= y;
                case GREATER: return x > y;
                default: return x >= y;
            }
        }

        private static boolean equal(Object a, Object b) {
            if (a == null || b == null) return a == b;
            Double x = asNumber(a), y = asNumber(b);
            if (x != null && y != null) return x.doubleValue() == y.doubleValue();
            if (a instanceof Boolean || b instanceof Boolean) return isTrue(a) == isTrue(b);
            return a.toString().equalsIgnoreCase(b.toString());
        }

        @Override
        public String toString() {
            return left + " " + type.symbol + ' ' + right;
        }
    }
}

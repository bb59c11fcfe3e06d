/*
 * Parses a maths expression by recursive descent and evaluates the resulting tree. compile creates
 * one parser over the text, whose pos cursor moves forward as each parse method reads its own
 * precedence level and calls the next tighter level for its operands. The result is a tree of
 * Expression nodes (constants, variables, negations, binary operations and function calls) that is
 * built once and then evaluated with a resolver that supplies variable values. The static
 * FUNCTIONS table is filled in the static initializer and read by parseFunction. Faults are thrown
 * as CompilerException carrying the cursor position.
 */
package org.renvaro.utils.compilers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;

/**
 * Compiles maths expressions of configuration values, such as {@code 10 + lvl * 2} or
 * {@code max(1, %kingdoms_members% / 5)}, into a tree evaluated against variables.
 * <p>
 * Precedence, lowest first: {@code + -}, then {@code * / %}, then unary {@code -}/{@code +},
 * then {@code ^} (right-associative, so {@code 2^3^2} is 512 and {@code -2^2} is -4).
 * Operands are numbers ({@code 12}, {@code 0.5}), parenthesised expressions, the constants
 * {@code pi} and {@code e}, function calls, and variables: a bare name ({@code lvl},
 * {@code kingdoms_members}) or a placeholder in percent signs ({@code %kingdoms_members%}),
 * both looked up by the name without the percent signs. A % where an operand is expected opens
 * a placeholder; between operands it is the remainder operator.
 */
public final class MathCompiler {
    /**
     * Keys are lower-case names and parseFunction lower-cases the name before the lookup, so
     * MAX(1, 2) and max(1, 2) find the same entry.
     */
    private static final Map<String, MathFunction> FUNCTIONS = new HashMap<>();

    static {
        unary("abs", Math::abs);
        unary("ceil", Math::ceil);
        unary("floor", Math::floor);
        // Math.round returns a long, so the value is cast back to double; it rounds half up, so
        // round(2.5) is 3 and round(-2.5) is -2.
        unary("round", x -> (double) Math.round(x));
        unary("sqrt", Math::sqrt);
        unary("cbrt", Math::cbrt);
        unary("exp", Math::exp);
        unary("log", Math::log);
        unary("log10", Math::log10);
        unary("sin", Math::sin);
        unary("cos", Math::cos);
        unary("tan", Math::tan);
        unary("signum", Math::signum);
        FUNCTIONS.put("pow", new MathFunction(2, 2, args -> Math.pow(args[0], args[1])));
        // min and max accept one or more arguments and fold from args[0]; max(1, 3, 2) compares 1,
        // 1, 3 and 2 in turn and gives 3.
        FUNCTIONS.put("min", new MathFunction(1, Integer.MAX_VALUE, args -> {
            double min = args[0];
            for (double arg : args) min = Math.min(min, arg);
            return min;
        }));
        FUNCTIONS.put("max", new MathFunction(1, Integer.MAX_VALUE, args -> {
            double max = args[0];
            for (double arg : args) max = Math.max(max, arg);
            return max;
        }));
    }

    private final String text;
    /**
     * Index of the next unread character; every parse step leaves it just past what it read, and
     * error reports it as the fault's index.
     */
    private int pos;

    private MathCompiler(String text) {
        this.text = text;
    }

    private static void unary(String name, java.util.function.DoubleUnaryOperator operator) {
        FUNCTIONS.put(name, new MathFunction(1, 1, args -> operator.applyAsDouble(args[0])));
    }

    /**
     * @throws CompilerException for a malformed expression, naming the index of the fault.
     */
    public static Expression compile(String expression) {
        MathCompiler compiler = new MathCompiler(expression);
        compiler.skipWhitespace();
        if (compiler.pos >= expression.length()) throw compiler.error("Empty expression");
        // parseAdditive is the lowest precedence level, so it reads the whole expression; the
        // check after it rejects leftovers, so "1 2" fails with Unexpected '2' at index 2.
        Expression result = compiler.parseAdditive();
        compiler.skipWhitespace();
        if (compiler.pos < expression.length()) throw compiler.error("Unexpected '" + expression.charAt(compiler.pos) + '\'');
        return result;
    }

    /**
     * Turns a variable's value into a number: numbers as they are, booleans as 1 or 0, and text
     * parsed as a number (grouping commas allowed, "1,500" is 1500).
     */
    static double toNumber(String name, Object value) {
        if (value == null) throw new IllegalArgumentException("Unknown variable: " + name);
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (value instanceof Boolean) return (Boolean) value ? 1 : 0;
        // Grouping commas are removed before parsing, so the text "1,500" becomes 1500.0.
        String string = value.toString().trim().replace(",", "");
        try {
            return Double.parseDouble(string);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Variable '" + name + "' is not a number: " + value);
        }
    }

    static boolean isIdentifierStart(char ch) {
        return Character.isLetter(ch) || ch == '_';
    }

    static boolean isIdentifierPart(char ch) {
        // '@' may appear inside a name but cannot start one, since isIdentifierStart does not
        // accept it.
        return Character.isLetterOrDigit(ch) || ch == '_' || ch == '@';
    }

    private CompilerException error(String message) {
        return new CompilerException(message, text, pos);
    }

    private void skipWhitespace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private boolean consume(char ch) {
        // Whitespace is skipped here, so callers never need to skip it before testing for an
        // operator.
        skipWhitespace();
        if (pos < text.length() && text.charAt(pos) == ch) {
            pos++;
            return true;
        }
        return false;
    }

    private Expression parseAdditive() {
        Expression left = parseMultiplicative();
        while (true) {
            // The loop nests each new operation around the previous result, making the operators
            // left-associative: 10 - 3 - 2 becomes (10 - 3) - 2 = 5.
            if (consume('+')) left = new Operation('+', left, parseMultiplicative());
            else if (consume('-')) left = new Operation('-', left, parseMultiplicative());
            else return left;
        }
    }

    private Expression parseMultiplicative() {
        Expression left = parseUnary();
        while (true) {
            if (consume('*')) left = new Operation('*', left, parseUnary());
            else if (consume('/')) left = new Operation('/', left, parseUnary());
            else if (consume('%')) left = new Operation('%', left, parseUnary());
            else return left;
        }
    }

    private Expression parseUnary() {
        // Unary minus sits below power, so -2^2 is Negation(2^2) = -4; the recursion reads
        // repeated signs, so --3 is 3, and a unary plus adds no node.
        if (consume('-')) return new Negation(parseUnary());
        if (consume('+')) return parseUnary();
        return parsePower();
    }

    private Expression parsePower() {
        Expression base = parsePrimary();
        // The exponent is read by parseUnary rather than parsePrimary, which makes ^
        // right-associative and allows a signed exponent: 2^3^2 is 2^(3^2) = 512, and 2^-1 is 0.5.
        if (consume('^')) return new Operation('^', base, parseUnary());
        return base;
    }

    private Expression parsePrimary() {
        skipWhitespace();
        if (pos >= text.length()) throw error("Expected a number, variable or '('");
        char ch = text.charAt(pos);

        if (ch == '(') {
            pos++;
            // A parenthesised part starts again at the lowest precedence, so (1 + 2) * 3 is 9.
            Expression inner = parseAdditive();
            if (!consume(')')) throw error("Expected ')'");
            return inner;
        }
        if (Character.isDigit(ch) || ch == '.') {
            int start = pos;
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) pos++;
            String number = text.substring(start, pos);
            try {
                return new Constant(Double.parseDouble(number), number);
            } catch (NumberFormatException e) {
                // The cursor is moved back so that the error index points at the start of the
                // malformed number, for example 1.2.3.
                pos = start;
                throw error("Malformed number '" + number + '\'');
            }
        }
        // This branch is reached only where an operand is expected, because parseMultiplicative
        // consumes '%' between operands as the remainder. In 10 % %x% the first % is the remainder
        // and the second opens the placeholder x. The name is trimmed, so % lvl % looks up lvl.
        if (ch == '%') {
            int start = ++pos;
            int end = text.indexOf('%', start);
            if (end < 0) throw error("Unclosed placeholder");
            String name = text.substring(start, end).trim();
            if (name.isEmpty()) throw error("Empty placeholder");
            pos = end + 1;
            return new Variable(name);
        }
        if (isIdentifierStart(ch)) {
            int start = pos;
            while (pos < text.length() && isIdentifierPart(text.charAt(pos))) pos++;
            String name = text.substring(start, pos);
            // Whitespace may separate the name from '(' because consume skips it. The name's start
            // index is passed on so that errors point at the name.
            if (consume('(')) return parseFunction(name, start);

            // pi and e are matched in any case and only when no '(' follows. A variable named e
            // can therefore be reached only as the placeholder %e%.
            switch (name.toLowerCase(Locale.ENGLISH)) {
                case "pi": return new Constant(Math.PI, "pi");
                case "e": return new Constant(Math.E, "e");
                default: return new Variable(name);
            }
        }
        throw error("Unexpected '" + ch + '\'');
    }

    private Expression parseFunction(String name, int start) {
        MathFunction function = FUNCTIONS.get(name.toLowerCase(Locale.ENGLISH));
        if (function == null) {
            pos = start;
            throw error("Unknown function '" + name + '\'');
        }
        List<Expression> arguments = new ArrayList<>();
        if (!consume(')')) {
            // Each argument is a full expression at the lowest precedence, so max(1 + 2, 4) has
            // two arguments.
            do arguments.add(parseAdditive()); while (consume(','));
            if (!consume(')')) throw error("Expected ',' or ')'");
        }
        // The argument count is checked only after the closing parenthesis is read. max() has zero
        // arguments and fails here, with the cursor reset to the function name.
        if (arguments.size() < function.minArgs || arguments.size() > function.maxArgs) {
            pos = start;
            throw error("Wrong number of arguments for '" + name + "': " + arguments.size());
        }
        return new FunctionCall(name, function, arguments.toArray(new Expression[0]));
    }

    /**
     * A malformed expression. The message names the fault, the index and the expression.
     */
    public static final class CompilerException extends IllegalArgumentException {
        /**
         * The cursor position at the time of the throw; ConditionalCompiler adds it to the
         * operand's offset to report the fault in its own text.
         */
        private final int index;

        CompilerException(String problem, String expression, int index) {
            super(problem + " at index " + index + " in expression: " + expression);
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * A compiled expression. The variable resolver maps a name to its value (a number, a
     * boolean or a numeric text); an unknown name (null) throws IllegalArgumentException.
     */
    public abstract static class Expression {
        /**
         * Nodes never change after compilation, so one tree can be evaluated many times; variables
         * are resolved again on every call.
         */
        public abstract double eval(Function<String, Object> variables);
    }

    private static final class MathFunction {
        /**
         * Inclusive bounds on the argument count, checked at compile time; the body receives the
         * evaluated arguments in source order.
         */
        final int minArgs, maxArgs;
        final ToDoubleFunction<double[]> body;

        MathFunction(int minArgs, int maxArgs, ToDoubleFunction<double[]> body) {
            this.minArgs = minArgs;
            this.maxArgs = maxArgs;
            this.body = body;
        }
    }

    private static final class Constant extends Expression {
        private final double value;
        /**
         * The number's source spelling, kept for toString, so 0.50 prints as 0.50 rather than 0.5.
         */
        private final String text;

        Constant(double value, String text) {
            this.value = value;
            this.text = text;
        }

        @Override
        public double eval(Function<String, Object> variables) {
            return value;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private static final class Variable extends Expression {
        private final String name;

        Variable(String name) {
            this.name = name;
        }

        @Override
        public double eval(Function<String, Object> variables) {
            // A name the resolver does not know (null) or a non-numeric text throws from toNumber
            // while the expression is being evaluated, not while it is compiled.
            return toNumber(name, variables.apply(name));
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private static final class Negation extends Expression {
        private final Expression operand;

        Negation(Expression operand) {
            this.operand = operand;
        }

        @Override
        public double eval(Function<String, Object> variables) {
            return -operand.eval(variables);
        }

        @Override
        public String toString() {
            return "-" + operand;
        }
    }

    private static final class Operation extends Expression {
        private final char operator;
        private final Expression left, right;

        Operation(char operator, Expression left, Expression right) {
            this.operator = operator;
            this.left = left;
            this.right = right;
        }

        @Override
        public double eval(Function<String, Object> variables) {
            // Both sides are evaluated before the operator is applied. Division and remainder use
            // double arithmetic, so 5 / 0 gives Infinity and 5 % 0 gives NaN instead of throwing.
            double a = left.eval(variables), b = right.eval(variables);
            switch (operator) {
                case '+': return a + b;
                case '-': return a - b;
                case '*': return a * b;
                case '/': return a / b;
                case '%': return a % b;
                case '^': return Math.pow(a, b);
                // The parser creates Operation only with the six operators above, so this branch
                // is not reached from compile.
                default: throw new AssertionError(operator);
            }
        }

        @Override
        public String toString() {
            // Every operation is printed in parentheses, so 1 + 2 * 3 prints as (1 + (2 * 3)).
            return "(" + left + ' ' + operator + ' ' + right + ')';
        }
    }

    private static final class FunctionCall extends Expression {
        private final String name;
        private final MathFunction function;
        private final Expression[] arguments;

        FunctionCall(String name, MathFunction function, Expression[] arguments) {
            this.name = name;
            this.function = function;
            this.arguments = arguments;
        }

        @Override
        public double eval(Function<String, Object> variables) {
            double[] values = new double[arguments.length];
            // The arguments are evaluated left to right into the array before the function body
            // runs.
            for (int i = 0; i < arguments.length; i++) values[i] = arguments[i].eval(variables);
            return function.body.applyAsDouble(values);
        }

        @Override
        public String toString() {
            // The name is printed as it was written, so MAX(a, b) keeps its original case.
            StringBuilder builder = new StringBuilder(name).append('(');
            for (int i = 0; i < arguments.length; i++) {
                if (i != 0) builder.append(", ");
                builder.append(arguments[i]);
            }
            return builder.append(')').toString();
        }
    }
}

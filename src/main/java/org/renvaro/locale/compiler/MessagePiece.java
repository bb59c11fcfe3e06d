/*
 * Defines the pieces a compiled message is made of and how each piece writes into the three kinds
 * of output. Uniform pieces (text, colours, placeholders) route all three build overloads to a
 * single render method. Variable and Conditional instead pick another MessageObject at build time
 * and build it into the same context, so nesting is resolved while building, not while compiling.
 * length() gives a piece's size as written in the source, and jsonLength() a rough size in JSON.
 */
package org.renvaro.locale.compiler;

import org.bukkit.ChatColor;
import org.renvaro.locale.LanguageManager;
import org.renvaro.locale.compiler.builders.context.ComplexMessageBuilderContextProvider;
import org.renvaro.locale.compiler.builders.context.HTMLMessageBuilderContextProvider;
import org.renvaro.locale.compiler.builders.context.MessageBuilderContextProvider;
import org.renvaro.locale.compiler.builders.context.PlainMessageBuilderContextProvider;
import org.renvaro.locale.compiler.container.MessageContainer;

/**
 * One part of a compiled message: text, a colour, a placeholder, a variable of the language or a
 * conditional choice.
 */
public abstract class MessagePiece {
    public abstract void build(ComplexMessageBuilderContextProvider context);

    public abstract void build(PlainMessageBuilderContextProvider context);

    public abstract void build(HTMLMessageBuilderContextProvider context);

    /**
     * Rough length of the piece in a JSON chat message.
     */
    public abstract int jsonLength();

    /**
     * Length of the piece as written in the message text.
     */
    public abstract int length();

    /**
     * A piece that writes itself the same way into every kind of output.
     */
    abstract static class Uniform extends MessagePiece {
        /**
         * Implemented once per subclass. The three build overloads below all delegate to it.
         */
        abstract void render(MessageBuilderContextProvider context);

        @Override
        public void build(ComplexMessageBuilderContextProvider context) {
            render(context);
        }

        @Override
        public void build(PlainMessageBuilderContextProvider context) {
            render(context);
        }

        @Override
        public void build(HTMLMessageBuilderContextProvider context) {
            render(context);
        }

        @Override
        public int jsonLength() {
            // For uniform pieces the JSON size is taken to be the written length.
            return length();
        }
    }

    public static final class Text extends Uniform {
        private final String text;

        public Text(String text) {
            this.text = text;
        }

        @Override
        void render(MessageBuilderContextProvider context) {
            context.appendText(text);
        }

        @Override
        public int length() {
            return text.length();
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public abstract static class Color extends Uniform {
        abstract String toLegacy();

        @Override
        void render(MessageBuilderContextProvider context) {
            // Colours go through appendColor rather than appendText, so each provider can drop
            // them. The base provider drops them when colours are ignored, and the HTML provider
            // always drops them.
            context.appendColor(toLegacy());
        }
    }

    /**
     * A legacy colour or format code, e.g. &a or &l.
     */
    public static final class SimpleColor extends Color {
        private final ChatColor color;

        public SimpleColor(ChatColor color) {
            this.color = color;
        }

        public ChatColor getColor() {
            return color;
        }

        @Override
        String toLegacy() {
            return String.valueOf(ChatColor.COLOR_CHAR) + color.getChar();
        }

        @Override
        public int length() {
            // A code such as &a is two characters long.
            return 2;
        }
    }

    /**
     * A hex colour, e.g. &#ff8800.
     */
    public static final class HexColor extends Color {
        private final java.awt.Color color;

        public HexColor(java.awt.Color color) {
            this.color = color;
        }

        public java.awt.Color getColor() {
            return color;
        }

        /**
         * §x§f§f§8§8§0§0 for #ff8800.
         */
        @Override
        String toLegacy() {
            StringBuilder builder = new StringBuilder(14).append(ChatColor.COLOR_CHAR).append('x');
            // Masking with 0xFFFFFF removes the alpha, and %06x pads to six lower-case digits. For
            // example, pure blue gives "0000ff", written as §x§0§0§0§0§f§f.
            for (char c : String.format("%06x", color.getRGB() & 0xFFFFFF).toCharArray())
                builder.append(ChatColor.COLOR_CHAR).append(c);
            return builder.toString();
        }

        @Override
        public int length() {
            // &#rrggbb is eight characters long.
            return 8;
        }
    }

    /**
     * %name%: the value of the placeholder, or the text as written when it has none.
     */
    public static final class Placeholder extends Uniform {
        private final String name;

        public Placeholder(String name) {
            this.name = name;
        }

        @Override
        void render(MessageBuilderContextProvider context) {
            Object value = context.getSettings().processPlaceholder(name);
            // The name is written back as %name% only when processing gives null and the name is
            // not a key of the placeholder map. A key mapped to null is passed to stringify
            // instead.
            if (value == null && !context.getSettings().getPlaceholders().containsKey(name)) context.appendText('%' + name + '%');
            else context.appendText(context.getSettings().stringify(value));
        }

        @Override
        public int length() {
            // Adds the two percent signs.
            return name.length() + 2;
        }
    }

    /**
     * {$name}: a variable of the language file (colours and other shared snippets), or the text
     * as written when the language has no such variable.
     */
    public static final class Variable extends MessagePiece {
        private final String name;

        public Variable(String name) {
            this.name = name;
        }

        private MessageObject resolve(MessageBuilderContextProvider context) {
            // Looked up in the language of the building context on every build, so one compiled
            // message can resolve differently per language.
            return LanguageManager.getVariable(context.getSettings().getLanguage(), name);
        }

        @Override
        public void build(ComplexMessageBuilderContextProvider context) {
            MessageObject value = resolve(context);
            // When the language has no such variable, toString writes it back as {$name}.
            if (value == null) context.appendText(toString());
            else value.build(context);
        }

        @Override
        public void build(PlainMessageBuilderContextProvider context) {
            MessageObject value = resolve(context);
            if (value == null) context.appendText(toString());
            else value.build(context);
        }

        @Override
        public void build(HTMLMessageBuilderContextProvider context) {
            MessageObject value = resolve(context);
            if (value == null) context.appendText(toString());
            else value.build(context);
        }

        @Override
        public int jsonLength() {
            return length();
        }

        @Override
        public int length() {
            // Adds the three characters {, $ and }.
            return name.length() + 3;
        }

        @Override
        public String toString() {
            return "{$" + name + '}';
        }
    }

    /**
     * A language entry written as conditions: the first branch whose condition holds for the
     * context is built.
     */
    public static final class Conditional extends MessagePiece {
        private final MessageContainer container;

        public Conditional(MessageContainer container) {
            this.container = container;
        }

        @Override
        public void build(ComplexMessageBuilderContextProvider context) {
            // The branch is chosen anew from the builder's settings on every build.
            container.get(context.getSettings()).build(context);
        }

        @Override
        public void build(PlainMessageBuilderContextProvider context) {
            container.get(context.getSettings()).build(context);
        }

        @Override
        public void build(HTMLMessageBuilderContextProvider context) {
            container.get(context.getSettings()).build(context);
        }

        @Override
        public int jsonLength() {
            // Has no written text of its own, so both sizes are 0.
            return 0;
        }

        @Override
        public int length() {
            return 0;
        }
    }
}

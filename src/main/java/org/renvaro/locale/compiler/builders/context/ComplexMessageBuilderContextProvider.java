package org.renvaro.locale.compiler.builders.context;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.TextComponent;
import org.renvaro.locale.provider.MessageBuilder;

/**
 * Builds a message into chat components. Text is gathered until {@link #newComponent} (or
 * {@link #create()}) turns it into components.
 */
public class ComplexMessageBuilderContextProvider extends MessageBuilderContextProvider {
    private final ComponentBuilder components = new ComponentBuilder("");
    private final StringBuilder pending = new StringBuilder();
    private ComponentBuilder.FormatRetention retention = ComponentBuilder.FormatRetention.ALL;

    public ComplexMessageBuilderContextProvider(MessageBuilder settings) {
        super(settings);
    }

    @Override
    public void appendText(String text) {
        pending.append(text);
    }

    /**
     * Ends the current component; the next one keeps the given part of its formatting.
     */
    public void newComponent(ComponentBuilder.FormatRetention retention) {
        flush();
        this.retention = retention;
    }

    private void flush() {
        if (pending.length() == 0) return;
        components.append(TextComponent.fromLegacyText(pending.toString()), retention);
        pending.setLength(0);
    }

    public BaseComponent[] create() {
        flush();
        return components.create();
    }
}

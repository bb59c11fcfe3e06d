/*
 * Evaluates compiled conditions against placeholder values and builds condition chains from config
 * sections. As a Function, an instance resolves each variable name in a condition through the
 * placeholder provider. When the provider is also a MessageBuilder, it turns message values into
 * built messages in that builder's language. The static process method runs one operand with a
 * fresh processor, and translatableConditions compiles a whole section into a ConditionChain.
 */
package org.renvaro.utils.conditions;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.PlaceholderTranslationContext;
import org.renvaro.locale.compiler.builders.MessageObjectBuilder;
import org.renvaro.locale.compiler.placeholders.PlaceholderContextProvider;
import org.renvaro.locale.messenger.LanguageEntryMessenger;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.utils.compilers.ConditionalCompiler;
import org.renvaro.utils.compilers.ConditionalCompiler.LogicalOperand;
import org.renvaro.utils.config.ConfigSection;
import org.renvaro.utils.string.StringUtils;

public final class ConditionProcessor implements Function<String, Object> {
    private final PlaceholderContextProvider provider;
    private final MessageBuilder messageBuilder;

    /**
     * messageBuilder stays null unless the provider is also a MessageBuilder, and then apply skips
     * the message conversion step.
     */
    public ConditionProcessor(PlaceholderContextProvider provider) {
        this.provider = provider;
        this.messageBuilder = provider instanceof MessageBuilder ? (MessageBuilder) provider : null;
    }

    /**
     * The operand is evaluated with this processor as its variable resolver, and the result is
     * cast to Boolean. A non-Boolean result fails the cast, and a null result fails unboxing.
     * Those and any other Throwable are rethrown as a RuntimeException that names the operand.
     */
    public static boolean process(LogicalOperand operand, PlaceholderContextProvider provider) {
        try {
            return (Boolean) operand.eval(new ConditionProcessor(provider));
        } catch (Throwable e) {
            throw new RuntimeException("Error while evaluating condition: " + operand, e);
        }
    }

    /**
     * Returns null for a null section. Each key is compiled as a condition expression, and its
     * string value becomes the branch's messenger, with branches kept in getKeys order. With
     * languageEntries the value is split on '.' into a language entry path; otherwise it is
     * compiled as a message. A null or empty value gives a branch with a null messenger.
     */
    public static ConditionChain<Messenger> translatableConditions(ConfigSection section, boolean languageEntries) {
        if (section == null) return null;
        List<ConditionBranch<Messenger>> conditions = new ArrayList<>();
        for (String key : section.getKeys()) {
            String message = section.getString(key);
            final Messenger messenger;
            if (languageEntries) {
                messenger = Strings.isNullOrEmpty(message)? null : new LanguageEntryMessenger(StringUtils.splitArray(message, '.'));
            } else {
                messenger = Strings.isNullOrEmpty(message)? null : new StaticMessenger(MessageCompiler.compile(message));
            }
            conditions.add(new ConditionBranch<>(ConditionalCompiler.compile(key).evaluate(), messenger));
        }
        return new ConditionChain<>(conditions);
    }


    @Override
    public final Object apply(String input) {
        Object value;
        // An unresolved placeholder returns null right away, before any unwrapping.
        if ((value = provider.processPlaceholder(input)) == null) return null;
        if (value instanceof PlaceholderTranslationContext) {
            value = ((PlaceholderTranslationContext) value).getValue();
        }


        // These checks run in order, so whatever a Messenger resolves to is then also tested as a
        // MessageObjectBuilder and built.
        if (messageBuilder != null) {
            if (value instanceof Messenger) value = ((Messenger) value).getMessageObject(messageBuilder.getLanguage());
            if (value instanceof MessageObjectBuilder) value = ((MessageObjectBuilder) value).build(messageBuilder);
        }
        return value;
    }
}

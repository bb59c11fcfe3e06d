package org.renvaro.utils;

import java.util.concurrent.ThreadLocalRandom;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.locale.compiler.placeholders.PlaceholderContextProvider;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.utils.compilers.MathCompiler;
import org.renvaro.utils.conditions.ConditionProcessor;

public final class MathUtils {
    /**
     * Formulas come from a fixed set of config values, so compiled forms are kept by their text.
     */
    private static final Cache<String, MathCompiler.Expression> COMPILED = Caffeine.newBuilder().maximumSize(512).build();

    private MathUtils() {
    }

    /**
     * Evaluates a formula with the placeholders of the context (a Kingdom, Nation, Player or
     * OfflinePlayer; null for none) and the extra name/value pairs, e.g.
     * {@code eval("cost * lvl", kingdom, "lvl", 3)}.
     *
     * @throws IllegalArgumentException for a malformed formula or a variable that is not set.
     */
    public static double eval(String expression, Object context, Object... placeholderPairs) {
        MathCompiler.Expression compiled = COMPILED.get(expression, MathCompiler::compile);
        MessageBuilder builder = new MessageBuilder();
        if (context instanceof Kingdom) builder.withContext((Kingdom) context);
        else if (context instanceof Nation) builder.withContext((Nation) context);
        else if (context instanceof Player) builder.withContext((Player) context);
        else if (context instanceof OfflinePlayer) builder.withContext((OfflinePlayer) context);
        else if (context != null) throw new IllegalArgumentException("Unsupported maths context: " + context.getClass().getName());
        builder.raws(placeholderPairs);
        return eval(compiled, builder);
    }

    /**
     * Variables are looked up through the provider the same way conditions are (messages built
     * when the provider is a MessageBuilder).
     */
    public static double eval(MathCompiler.Expression expression, PlaceholderContextProvider provider) {
        return expression.eval(new ConditionProcessor(provider));
    }

    /**
     * Pages needed to show the items: 21 items at 10 per page give 3.
     */
    public static int getPageNumbers(int items, int perPage) {
        return (items + perPage - 1) / perPage;
    }

    /**
     * True with the given chance in percent (0 never, 100 always).
     */
    public static boolean hasChance(int percent) {
        return ThreadLocalRandom.current().nextInt(100) < percent;
    }

    public static double percentOfAmount(double percent, double amount) {
        return amount * percent / 100;
    }
}

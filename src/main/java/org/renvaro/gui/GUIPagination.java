package org.renvaro.gui;

import org.renvaro.data.Pair;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Consumer;

/**
 * Pages one collection over the slots of one reusable option, with the "previous-page" and "next-page" options
 * and the "page" and "pages" placeholders.
 */
public final class GUIPagination {
    private GUIPagination() {}

    /**
     * @return the reusable option and the entries of this page (page counts from 0).
     */
    public static <T> Pair<ReusableOptionHandler, Collection<T>> paginate(InteractiveGUI gui, Collection<T> entries, String option, int page, Consumer<Integer> onPageChange) {
        GUIMultiPagination<T, Object> pagination = new GUIMultiPagination<>(gui, page, onPageChange);
        GUIMultiPagination<T, Object>.MappedOption mapped = pagination.paginate(option, entries);
        pagination.paginate();
        if (mapped == null) return Pair.of(gui.getReusableOption(option), Collections.emptyList());
        return Pair.of(mapped.getOption(), mapped.getCollection());
    }
}

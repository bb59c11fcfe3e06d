/*
 * Lets several named option groups share one page index. Each group is registered through the
 * three-argument paginate, which pairs a reusable option with its collection. A single no-argument
 * paginate call then works out the page count, cuts every collection down to the current page, and
 * wires the previous and next buttons. The page index is never changed in place; the buttons pass
 * the new index to onPageChange, which has to rebuild the GUI.
 */
package org.renvaro.gui

import java.util.function.Consumer
import kotlin.math.max
import org.renvaro.locale.KingdomsLang
import org.renvaro.utils.MathUtils
import org.renvaro.utils.internal.Fn

/**
 * Pages several option groups with one shared page index; the page count is the most pages any
 * option needs for its own collection and slots.
 */
class GUIMultiPagination<T, S>(
    private val gui: InteractiveGUI,
    private val page: Int,
    onPageChange: Consumer<Int>
) {
    private val options: MutableMap<String, MappedOption> = HashMap()
    private val onPageChange: Consumer<Int>
    /**
     * Guards the no-argument paginate so that it runs only once per instance.
     */
    private var paginated = false
    fun paginate(): Collection<MappedOption> {
        if (paginated) throw IllegalStateException("Already paginated")
        var pages = 1
        paginated = true
        for (mappedOption in options.values) {
            val slotsCount = mappedOption.option.slotsCount()
            // Options with no slots are skipped, so they neither raise the page count nor reach
            // getPageNumbers. If getPageNumbers gives 3 for one option and 2 for another, pages
            // ends up as 3.
            if (slotsCount > 0) pages = max(pages, MathUtils.getPageNumbers(mappedOption.collection.size, slotsCount))
        }
        for (mappedOption in options.values) {
            val slotsCount = mappedOption.option.slotsCount()
            // page is zero-based, so page 2 with 10 slots keeps items 20 to 29. A shorter
            // collection can end up empty on the later pages of a longer one.
            mappedOption.collection = mappedOption.collection.drop(page * slotsCount).take(slotsCount)
        }
        gui.settings.raw("pages", pages)
        // The page is stored one-based for display, while pages stays a count.
        gui.settings.raw("page", page + 1)
        gui.option("previous-page")
            .onNormalClicks { h: OptionHandler -> goToPreviousPage(this, h) }
            .done()
        gui.option("next-page")
            .onNormalClicks { h: OptionHandler -> goToNextPage(this, pages, h) }
            .done()
        return options.values
    }

    fun <T> paginate(name: String, collection: Collection<T>?): MappedOption? {
        return paginate(name, collection, null)
    }

    fun <T> paginate(name: String, collection: Collection<T>?, special: S?): MappedOption? {
        val option = gui.getReusableOption(name)
        // The option is looked up before the null and empty checks, so a lookup with side effects
        // still happens even when nothing is registered.
        if (option == null || collection == null || collection.isEmpty()) return null
        val mapped = MappedOption(option, Fn.cast(collection), special)
        // A second registration under the same name replaces the first.
        options[name] = mapped
        return mapped
    }

    inner class MappedOption(
        val option: ReusableOptionHandler,
        var collection: Collection<T>,
        var special: S?
    ) {
        fun done() {
            option.done()
        }
    }

    companion object {
        private fun goToPreviousPage(
            pagination: GUIMultiPagination<*, *>,
            h: OptionHandler
        ) {
            if (pagination.page == 0) {
                h.sendError(KingdomsLang.GUIS_PAGES_PREVIOUS_PAGE_NOT_AVAILABLE)
                return
            }
            pagination.onPageChange.accept(pagination.page - 1)
        }

        private fun goToNextPage(
            pagination: GUIMultiPagination<*, *>,
            pages: Int,
            h: OptionHandler
        ) {
            // With pages = 3, page 2 is the last one: 2 + 1 >= 3 sends the error.
            if (pagination.page + 1 >= pages) {
                h.sendError(KingdomsLang.GUIS_PAGES_NEXT_PAGE_NOT_AVAILABLE)
                return
            }
            pagination.onPageChange.accept(pagination.page + 1)
        }
    }

    init {
        this.onPageChange = onPageChange
    }
}

package org.renvaro.constants.group.model;

import java.util.List;

/**
 * One chapter of a kingdom's book: a title and its pages.
 */
public class BookChapter {
    private final String title;
    private final List<String> pages;

    public BookChapter(String title, List<String> pages) {
        this.title = title;
        this.pages = pages;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getPages() {
        return pages;
    }
}

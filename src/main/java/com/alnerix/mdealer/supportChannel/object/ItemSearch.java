/*
 * Pairs a title with content; toString returns only the title, and content is never read here.
 */
package com.alnerix.mdealer.supportChannel.object;

public class ItemSearch {
    private String title;
    private String content;

    public ItemSearch(String title, String content) {
        this.title = title;
        this.content = content;
    }

    @Override
    public String toString() {
        return title;
    }
}

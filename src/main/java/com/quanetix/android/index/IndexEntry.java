package com.quanetix.android.index;

/** An index entry or a search hit: a record of a category, with the text shown for it. */
public class IndexEntry {

    private final int catCode;
    private final String url, title, snippet, searchString;

    public IndexEntry(int catCode, String url, String title, String snippet, String searchString) {
        this.catCode = catCode;
        this.url = url;
        this.title = title;
        this.snippet = snippet;
        this.searchString = searchString;
    }

    public int getCatCode() {
        return catCode;
    }

    // the record code, null for an index branch
    public String getUrl() {
        return url;
    }

    public String getSearchString() {
        return searchString;
    }

    @Override
    public String toString() {
        return snippet == null || snippet.equals(title) ? title : title + "\n" + snippet;
    }
}

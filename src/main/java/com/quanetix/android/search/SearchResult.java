/*
 * Holds one full-text hit: its category, document id, match info, snippet, title and word count.
 * The rank starts at 0 and is set later through setRank. compareTo orders results by descending
 * rank, so a plain sort puts the highest rank first.
 */
package com.quanetix.android.search;

/** A full-text hit, ranked by BMSearchRanker; higher ranks sort first. */
public class SearchResult implements Comparable<SearchResult> {

    private final int catCode, docid, wordCount;
    /**
     * Stored as passed in, and getMatchinfo returns this same array.
     */
    private final int[] matchinfo;
    private final String snippet, title;
    private double rank = 0;

    public SearchResult(int catCode, int docid, int[] matchinfo, String snippet, String title, int wordCount) {
        this.catCode = catCode;
        this.docid = docid;
        this.matchinfo = matchinfo;
        this.snippet = snippet;
        this.title = title;
        this.wordCount = wordCount;
    }

    public int[] getMatchinfo() {
        return matchinfo;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setRank(double rank) {
        this.rank = rank;
    }

    public double getRank() {
        return rank;
    }

    public int getCatCode() {
        return catCode;
    }

    public int getDocid() {
        return docid;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int compareTo(SearchResult other) {
        // The arguments are swapped, other before this. With ranks 2.5 and 1.0, the 2.5 result
        // compares as smaller and sorts ahead of the other.
        return Double.compare(other.rank, rank);
    }
}

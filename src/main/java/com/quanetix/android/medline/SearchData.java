package com.quanetix.android.medline;

import android.net.Uri;

import com.quanetix.android.category.MedlineCategory;

import java.text.ParseException;

/** A Medline search, from the query of a searchdb:// link: term=..., and feed=<id> when saved with a feed. */
public class SearchData implements MedlineDBSavable {

    private final Uri query;

    public SearchData(String query) throws ParseException {
        this.query = Uri.parse("searchdb://?" + query);
        String term = this.query.getQueryParameter("term");
        if (term == null || term.trim().isEmpty())
            throw new ParseException("no search term in: " + query, 0);
    }

    public String getFeed() {
        return query.getQueryParameter("feed");
    }

    @Override
    public String getSavableUrl() {
        return query.toString();
    }

    @Override
    public String getTitle() {
        return query.getQueryParameter("term");
    }

    @Override
    public String getMedlineUrl(MedlineCategory cat) {
        return cat.getBaseUrl() + "medline/search?" + query.getEncodedQuery();
    }
}

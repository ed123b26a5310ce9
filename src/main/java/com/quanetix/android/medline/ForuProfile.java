package com.quanetix.android.medline;

import android.content.Context;

import com.quanetix.android.utility.PropsLoader;

/** The user's ForU profile on the app's server. */
public class ForuProfile {

    private static ForuProfile instance = null;

    public static synchronized ForuProfile getInstance(Context context) {
        if (instance == null)
            instance = new ForuProfile();
        return instance;
    }

    // the feed of a saved search, null when it has none
    public String getSavedSearchFeedUrl(Context context, SearchData data) {
        String feed = data.getFeed();
        return feed == null ? null : PropsLoader.getProperties(context).getBaseUrl(context) + "foru/feed/" + feed;
    }
}

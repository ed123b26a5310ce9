/*
 * Reads and writes the user's settings in the private "user_props" SharedPreferences file. Each
 * getProperties call wraps a new instance around that file, so instances share state only through
 * the stored preferences. Setters use apply, which updates memory at once and writes to disk in
 * the background. The getters return fixed defaults for keys that were never stored.
 */
package com.quanetix.android.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanetix.android.R;
import com.quanetix.android.savables.FavoritesFilterRecyclerAdapter.FilterType;

/** The user's properties and settings, kept in SharedPreferences. */
public class PropsLoader {

    private final SharedPreferences prefs;

    private PropsLoader(Context context) {
        prefs = context.getSharedPreferences("user_props", Context.MODE_PRIVATE);
    }

    public static PropsLoader getProperties(Context context) {
        return new PropsLoader(context);
    }

    /**
     * The Context argument is not read. The value goes into the preferences opened by the
     * constructor.
     */
    public void setNotifLaunched(boolean value, Context context) {
        prefs.edit().putBoolean("notifLaunched", value).apply();
    }

    public void setDoSync(boolean value, Context context) {
        prefs.edit().putBoolean("doSync", value).apply();
    }

    public void setOpenForuFeed(boolean value, Context context) {
        prefs.edit().putBoolean("openForuFeed", value).apply();
    }

    public FilterType getFavoritesStickyFilter() {
        // Returns FilterType.all when nothing is stored. A stored name that matches no FilterType
        // constant makes valueOf throw IllegalArgumentException.
        return FilterType.valueOf(prefs.getString("favoritesFilter", FilterType.all.name()));
    }

    public void setFavoritesStickyFilter(FilterType filter) {
        prefs.edit().putString("favoritesFilter", filter.name()).apply();
    }

    public static String getCreatorId(Context context) {
        return context.getString(R.string.creator_id);
    }

    public String getBaseUrl(Context context) {
        // Falls back to port 8080 on localhost when no baseUrl is stored. LaunchTest writes this
        // key so it can point the app at its own server.
        return prefs.getString("baseUrl", "http://localhost:8080/");
    }

    public String getCustomerKey() {
        return prefs.getString("customerKey", "");
    }

    public boolean getMedlineEnabled() {
        // Medline counts as enabled until the key is stored as false.
        return prefs.getBoolean("medlineEnabled", true);
    }
}

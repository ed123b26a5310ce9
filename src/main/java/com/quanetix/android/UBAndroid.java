package com.quanetix.android;

import android.app.Application;
import android.util.Log;

/**
 * The application. Analytics is an outside service this build does not include: events are only
 * written to the log.
 */
public class UBAndroid extends Application {

    public enum AnalyticsView {
        search_fulltext, home_btn
    }

    static UBAndroid instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void logFirebaseAnalyticsEvent(AnalyticsView view, String value, String screen, String extra) {
        Log.i("UB_Analytics", view + " [" + value + "] " + screen + " " + extra);
    }
}

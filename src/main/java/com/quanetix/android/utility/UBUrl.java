package com.quanetix.android.utility;

import android.app.Activity;
import android.net.Uri;

public class UBUrl {

    // links to the app's own server open inside the app
    public static boolean useInternalBrowser(Activity activity, String url) {
        String host = Uri.parse(PropsLoader.getProperties(activity).getBaseUrl(activity)).getHost();
        return host != null && host.equals(Uri.parse(url).getHost());
    }
}

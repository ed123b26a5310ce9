package com.quanetix.android.category;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;

import com.quanetix.android.utility.PropsLoader;

/** Medline citations and searches, served from the app's server. Links look like viewdb://medline?pmid=N. */
public class MedlineCategory extends Category {

    static final int CODE = -1;
    private static final String VIEWDB = "viewdb://";

    private final String baseUrl;
    private final boolean enabled;

    public MedlineCategory(Context context) {
        super(CODE);
        PropsLoader props = PropsLoader.getProperties(context);
        baseUrl = props.getBaseUrl(context);
        enabled = props.getMedlineEnabled();
    }

    MedlineCategory(Parcel source) {
        super(CODE);
        baseUrl = source.readString();
        enabled = source.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(baseUrl);
        dest.writeInt(enabled ? 1 : 0);
    }

    public boolean getMedlineEnabled() {
        return enabled;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public static boolean isMedlineUrl(String url) {
        return url.startsWith(VIEWDB + "medline");
    }

    public static String getPMIDFromUrl(String url) {
        return Uri.parse(url).getQueryParameter("pmid");
    }

    public static String convertViewDBUrlToHttp(String base, String url) {
        return base + url.substring(VIEWDB.length());
    }

    public static String convertViewDBUrlToHttpNew(String base, String url) {
        return convertViewDBUrlToHttp(base, url);
    }
}

package com.quanetix.android.record;

/** A link to a record: its code, optionally followed by a #section such as #page3. */
public class RecordUrl {

    private int code = -1;
    private String section = "";

    public RecordUrl(int code) {
        this.code = code;
    }

    public RecordUrl(String url) {
        if (url.contains("#"))
            section = url.substring(url.indexOf('#'));
        try {
            code = Integer.parseInt(getRecordCodeFromURL(url).trim());
        } catch (NumberFormatException e) {
            // a bare #anchor has no code
        }
    }

    public int getCode() {
        return code;
    }

    public String getSection() {
        return section;
    }

    // the article code of a journal link
    public String getToc() {
        return "" + code;
    }

    public static String getAnchorFromURL(String url) {
        return url.substring(url.indexOf('#') + 1);
    }

    public static String getRecordCodeFromURL(String url) {
        return url.contains("#") ? url.substring(0, url.indexOf('#')) : url;
    }
}

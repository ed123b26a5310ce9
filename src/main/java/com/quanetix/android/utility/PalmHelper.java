package com.quanetix.android.utility;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Reads from the web. */
public class PalmHelper {

    // the body of a GET, "" on failure
    public static String readUrl(Context context, String url) {
        return request(url, null);
    }

    // a POST of body, or a GET when body is null; the answer's body, "" on failure
    public static String request(String url, String body) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            if (body != null) {
                con.setDoOutput(true);
                con.getOutputStream().write(body.getBytes("UTF-8"));
            }
            Scanner in = new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A");
            return in.hasNext() ? in.next() : "";
        } catch (IOException | ClassCastException e) {
            Log.e("UB_PalmHelper", url + ": " + e);
            return "";
        }
    }

    // reads the url on a thread and sends the body to handler as msg.obj
    public static void getWebDataInThread(final String url, final Handler handler) {
        new Thread(() -> handler.sendMessage(handler.obtainMessage(0, readUrl(null, url)))).start();
    }
}

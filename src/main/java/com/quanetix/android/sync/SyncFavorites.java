package com.quanetix.android.sync;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.utility.PalmHelper;
import com.quanetix.android.utility.PropsLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the local favorites, deleted marks included, with the customer key to the sync server and
 * replaces them with its merged answer. The handler gets a message when done, also on failure.
 */
public class SyncFavorites {

    private final Context context;
    private final String table;

    protected SyncFavorites(Context context, String table) {
        this.context = context.getApplicationContext();
        this.table = table;
    }

    public static SyncFavorites getSyncFavorites(Context context) {
        return new SyncFavorites(context, "favorites");
    }

    public void sync(boolean userStarted, final Handler handler) {
        new Thread(() -> {
            FavoritesDB db = FavoritesDB.getInstance(context);
            PropsLoader props = PropsLoader.getProperties(context);
            try {
                JSONObject request = new JSONObject().put("ck", props.getCustomerKey()).put("rows", db.getRows(table));
                String answer = PalmHelper.request(props.getBaseUrl(context) + "sync/" + table, request.toString());
                db.replaceRows(table, new JSONArray(answer));
            } catch (JSONException e) {
                Log.e("UB_Sync", table + " not synced: " + e);
            }
            handler.sendEmptyMessage(0);
        }).start();
    }
}

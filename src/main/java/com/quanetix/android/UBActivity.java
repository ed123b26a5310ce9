package com.quanetix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.category.MedlineCategory;
import com.quanetix.android.medline.MedlineDBSavable;

/**
 * Base of the app's activities: the intent extras they share, the pull-to-refresh layout, and
 * helpers for the device and the installed content.
 */
public class UBActivity extends AppCompatActivity {

    public enum IntentExtraField {
        custom_uri, record, category, index_node, index_path, exam_link, go_home, url
    }

    public enum DialogType {
        no_connection
    }

    protected SwipeRefreshLayout swipeLayout = null;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        swipeLayout = findViewById(R.id.swipe_layout);
        if (swipeLayout != null && this instanceof SwipeRefreshLayout.OnRefreshListener)
            swipeLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DialogType.no_connection.ordinal())
            return new AlertDialog.Builder(this).setMessage(R.string.no_connection)
                    .setPositiveButton(android.R.string.ok, null).create();
        return super.onCreateDialog(id);
    }

    public static boolean getTabMode() {
        return UBAndroid.instance.getResources().getBoolean(R.bool.tab_mode);
    }

    // true when an installed category has a full-text table
    public static boolean hasFulltextSearch() {
        Context context = UBAndroid.instance;
        for (ContentCategory cat : CategoriesDB.getCategoriesDB(context).getCategories()) {
            SQLiteDatabase db = cat.openDB(context);
            try {
                if (DatabaseUtils.longForQuery(db, "SELECT count(*) FROM sqlite_master WHERE name = ?",
                        new String[]{"docs"}) > 0)
                    return true;
            } finally {
                db.close();
            }
        }
        return false;
    }

    public static boolean hasNotesResource(Context context) {
        return context.getResources().getBoolean(R.bool.has_notes);
    }

    public static boolean isSingleChannel(Context context) {
        return CategoriesDB.getCategoriesDB(context).getCategories().size() == 1;
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    // the active network's type, -1 when there is none
    public static int getConnectionType(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static void showMessageDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener).show();
    }

    public static void openMedlineActivity(Activity activity, MedlineCategory cat, MedlineDBSavable savable) {
        openMedlineActivity(activity, cat, savable, false, false, null, null, null);
    }

    /**
     * Opens the Medline view of a savable, or the given feed URL when there is one. The two flags
     * and the two strings before the URL are kept for the callers' form; every view opens the same
     * way in this build.
     */
    public static void openMedlineActivity(Activity activity, MedlineCategory cat, MedlineDBSavable savable,
            boolean flag1, boolean flag2, String extra1, String extra2, String feedUrl) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(IntentExtraField.url.name(), feedUrl != null ? feedUrl : savable.getMedlineUrl(cat));
        intent.putExtra(IntentExtraField.category.name(), cat);
        activity.startActivity(intent);
    }
}

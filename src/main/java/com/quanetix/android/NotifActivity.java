/*
 * Handles taps on app notifications: onCreate records the notification's action in the user
 * properties, then either deep-links into content or reopens the app and finishes itself. The deep
 * link comes from the custom_uri extra, which handleCustomUri turns into an Intent for a record,
 * an index node or a category. handleCustomUri is static and takes a Context, so it can build the
 * same Intent for any caller. A null result means the URI could not be resolved, and onCreate then
 * falls back to a plain relaunch.
 */
package com.quanetix.android;

import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.fcm.MyFirebaseMessagingService;
import com.quanetix.android.record.Record;
import com.quanetix.android.record.RecordUrl;
import com.quanetix.android.utility.PropsLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class NotifActivity extends UBActivity {

    /**
     * Log tag used by handleCustomUri when it reports parse failures.
     */
    private static final String TAG = "UB_Notif";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.i("jjj", "NotifActivity onCreate");
        // Marks in the user properties that the app was opened from a notification; the SYNC and
        // FORU actions each set one more flag.
        PropsLoader userProps = PropsLoader.getProperties(this);
        userProps.setNotifLaunched(true, this);

        String action = getIntent().getAction();
        // The Intent action is compared with the names of the NotificationAction constants, so a
        // null or unknown action sets no extra flag.
        if (action != null && action.equals(MyFirebaseMessagingService.NotificationAction.SYNC.name())) {
            userProps.setDoSync(true, this);
        }
        else if (action != null && action.equals(MyFirebaseMessagingService.NotificationAction.FORU.name())) {
            userProps.setOpenForuFeed(true, this);
        }

        // notifications may deep link into content via a custom uri

        boolean acted = false;
        // Only a CUSTOM_URI action whose URI resolves to an Intent counts as handled; any other
        // case falls through to the relaunch below.
        if (action != null && action.equals(MyFirebaseMessagingService.NotificationAction.CUSTOM_URI.name())) {
            String data = getIntent().getStringExtra(IntentExtraField.custom_uri.name());
            Intent dataIntent = handleCustomUri(data, getApplicationContext());
            if (dataIntent != null) {
                acted = true;
                // This activity finishes before the target starts, so it never stays on the back
                // stack behind the deep-linked screen.
                finish();
                startActivity(dataIntent);
            }
        }

        if (!acted) {
            // When this activity is the root of its task, no app screen lies beneath it, so the
            // app's launcher Intent is started; otherwise finishing reveals the screen already
            // underneath.
            if (isTaskRoot()) {
                Log.i("jjj", "NotifActivity is task root");
                finish();
                Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
                startActivity(launch);
            }
            else
                finish();
        }
    }

    // return intent to view a document by record, index node or category
    public static Intent handleCustomUri(String data, Context context) {

        Intent i = null;
        if (data != null && !data.isEmpty() && data.startsWith("viewdb://catcode")) {
            Uri uri = Uri.parse(data);

            // pattern: content-uri=viewdb://catcode[cc]&[id]&[idx]

            String cc = uri.getQueryParameter("cc"), recCode = uri.getQueryParameter("id");
            String idx = uri.getQueryParameter("idx");
            // A record id wins over idx and cc: if id is present, the other parameters are
            // ignored.
            if (recCode != null && !recCode.isEmpty()) {
                try {
                    // A non-numeric id throws NumberFormatException and yields null.
                    int rc = Integer.parseInt(recCode.trim());
                    StringBuilder title = new StringBuilder();
                    // The category is looked up by record code, and the builder passed in supplies
                    // the record title used below; no category means no Intent.
                    ContentCategory category = CategoriesDB.getCategoriesDB(context).getCategoryByRecCode(context, rc, title);
                    if (category == null)
                        return null;

                    // The record is stamped with the current time in milliseconds.
                    Record record = Record.createRecord(Record.getRecordType(context, rc, -1), new RecordUrl(rc), category, title.toString(), new Date().getTime());
                    i = new Intent();
                    // Tab mode opens the combined index-and-record screen; otherwise the plain
                    // record screen.
                    Class newClass = UBActivity.getTabMode() ? IndexAndRecActivity.class : RecordActivity.class;
                    i.setClass(context, newClass);
                    i.putExtra(IntentExtraField.record.name(), record);
                }
                catch (NumberFormatException nfe) {
                    Log.e(TAG, "NumberFormatException: " + nfe.toString());
                    return null;
                }
                catch (ParseException pe) {
                    Log.e(TAG, "ParseException: " + pe.toString());
                    return null;
                }
            }
            else if (idx != null && !idx.isEmpty() && idx.matches("^(\\d+\\.?)*\\d+$") && cc != null && !cc.isEmpty()) {
                // parse the index path into zero-based node indexes
                List<String> treePath = Arrays.asList(idx.trim().split("\\."));
                // The regex check above admits only digit groups separated by single dots, such as
                // "3.1.2".
                if (treePath.size() == 0)
                    return null;
                try {
                    List<String> nodeChildIdxs = new ArrayList<String>();
                    int val = 0;
                    for (String s : treePath) {
                        // URI indexes count from one and are stored from zero. "3.1.2" gives [2,
                        // 0, 1], and any 0 component becomes -1, which returns null.
                        val = Integer.parseInt(s) - 1;
                        if (val >= 0)
                            nodeChildIdxs.add(val + "");
                        else
                            return null;
                    }

                    // In this branch cc must be present as well as idx.
                    int catcode = Integer.parseInt(cc.trim());
                    // The first index selects the top node. For "3.1.2", val is 2.
                    val = Integer.parseInt(nodeChildIdxs.get(0));
                    StringBuilder ipath = new StringBuilder();
                    // The remaining indexes are joined with dots. For "3.1.2", ipath is "0.1"; a
                    // single-component idx leaves ipath empty, so index_path is not added.
                    if (nodeChildIdxs.size() > 1) {
                        List<String> pathvals = nodeChildIdxs.subList(1, nodeChildIdxs.size());
                        for (int k = 0; k < pathvals.size(); k++) {
                            ipath.append(pathvals.get(k));
                            if (k < (pathvals.size() - 1))
                                ipath.append(".");
                        }
                    }

                    ContentCategory category = CategoriesDB.getCategoriesDB(context).getCategory(context, catcode);
                    if (category == null)
                        return null;
                    i = new Intent();
                    Class newClass = UBActivity.getTabMode() ? IndexAndRecActivity.class : IndexActivity.class;
                    i.setClass(context, newClass);
                    i.putExtra(IntentExtraField.category.name(), category);
                    i.putExtra(IntentExtraField.index_node.name(), val);
                    if (!ipath.toString().isEmpty())
                        i.putExtra(IntentExtraField.index_path.name(), ipath.toString());
                }
                catch (NumberFormatException nfe) {
                    Log.e(TAG, "NumberFormatException: " + nfe.toString());
                    return null;
                }
                catch (ParseException pe) {
                    Log.e(TAG, "ParseException: " + pe.toString());
                    return null;
                }
            }
            else if (cc != null && !cc.isEmpty()) {
                try {
                    // Unlike the idx branch, cc is not trimmed here, so surrounding spaces make
                    // parsing fail and return null.
                    int catcode = Integer.parseInt(cc);
                    ContentCategory category = CategoriesDB.getCategoriesDB(context).getCategory(context, catcode);
                    if (category == null)
                        return null;
                    i = new Intent();
                    Class newClass = UBActivity.getTabMode() ? IndexAndRecActivity.class : IndexActivity.class;
                    i.setClass(context, newClass);
                    i.putExtra(IntentExtraField.category.name(), category);
                }
                catch (NumberFormatException nfe) {
                    Log.e(TAG, "NumberFormatException: " + nfe.toString());
                    return null;
                }
                catch (ParseException pe) {
                    Log.e(TAG, "ParseException: " + pe.toString());
                    return null;
                }
            }
        }
        return i;
    }
}

/*
 * Robolectric tests for the record screen: the HTML loaded into its WebView, the sections and
 * related-records dialogs, the text-selection menu, and the section tree behind the sections list.
 * The static open and latestDialog helpers are shared with RecordViewClientTest; open builds a
 * RecordActivity around a Record passed as the record extra.
 */
package com.quanetix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.quanetix.android.UBActivity.IntentExtraField;
import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.record.IndexRecordSection;
import com.quanetix.android.record.IndexRecord;
import com.quanetix.android.record.Record;
import com.quanetix.android.record.RecordViewClient;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecordFragTest {

    private final Context context = RuntimeEnvironment.getApplication();

    static RecordActivity open(Context context, Record record) {
        return Robolectric.buildActivity(RecordActivity.class,
                new Intent(context, RecordActivity.class).putExtra(IntentExtraField.record.name(), record)).setup().get();
    }

    static Dialog latestDialog() {
        // Dialogs are shown from posted work, so the main looper is drained first; otherwise
        // ShadowDialog could return an older dialog or none.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsRecordWithItsSectionsAndRelatedRecords() throws Exception {
        // Seeds a note with id 7 on record code 101, so the rendered page must wrap its text in a
        // link whose id and noteid both carry 7.
        FavoritesDB.getInstance(context).replaceRows("notes",
                new JSONArray("[{\"id\":7,\"code\":101,\"title\":\"Asthma\",\"text\":\"peak flow\",\"modified\":1}]"));
        Record asthma = Record.createRecord(context, "101", null, null);
        // Search string and anchor set before opening are applied after the page loads: the anchor
        // as a hash jump, and the search string by showing the find bar.
        asthma.setSearchString("cough");
        asthma.setAnchor("page2");
        RecordActivity activity = open(context, asthma);
        WebView web = activity.findViewById(R.id.record_wv);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<a id=\"note-7\" href=\"ubnote://?noteid=7\">peak flow</a>"));
        // Opening a record also puts it at the head of the recents list.
        assertEquals("Asthma", FavoritesDB.getInstance(context).getRecents().get(0).getTitle());
        ((RecordViewClient) shadowOf(web).getWebViewClient()).onPageFinished(web, "");
        // The steps triggered by the onPageFinished call above are posted, so the looper runs
        // before the hash jump can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:location.hash='page2'", shadowOf(web).getLastLoadedUrl());
        assertTrue(activity.recordFrag.getShowingFind());

        activity.findViewById(R.id.sections_btn).performClick();
        Dialog dialog = latestDialog();
        // The dialog's content view holds the sections ListView as its first child; the three rows
        // for record 101 match the three flattened sections checked in
        // sectionTreeFlattensDepthFirstWithLevels.
        ListView sections = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, sections.getCount());
        // Row 2 jumps to page3, and choosing a row closes the dialog.
        sections.performItemClick(null, 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:location.hash='page3'", shadowOf(web).getLastLoadedUrl());
        assertFalse(dialog.isShowing());

        activity.findViewById(R.id.related_btn).performClick();
        ListView related = latestDialog().findViewById(R.id.crosslinks_lv);
        assertEquals("Pneumonia", related.getAdapter().getItem(0).toString());
        // A related record replaces the page in the same activity, and afterwards the sections
        // button is disabled for the new record.
        related.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Pneumonia</h1>"));
        assertFalse(activity.findViewById(R.id.sections_btn).isEnabled());
    }

    @Test
    public void selectionOffersNoteAndSearch() {
        RecordActivity activity = open(context, Record.createRecord(context, "104", null, null));
        // The callback adds no menu items, so any item found in the menu comes from the record
        // WebView's own selection handling.
        ActionMode.Callback callback = new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) { return true; }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode mode) { }
        };
        Menu menu = activity.findViewById(R.id.record_wv).startActionMode(callback).getMenu();
        assertTrue(menu.findItem(R.id.action_note).isVisible());
        assertTrue(menu.findItem(R.id.action_fts).isVisible());
        // For this record, note and full-text search are offered while glimpse is hidden.
        assertFalse(menu.findItem(R.id.action_glimpse).isVisible());
    }

    @Test
    public void sectionTreeFlattensDepthFirstWithLevels() {
        // Record 101 is an IndexRecord; getSections returns a root node holding its section tree.
        IndexRecordSection root = ((IndexRecord) Record.createRecord(context, "101", null, null)).getSections(context);
        // flatten walks depth first, so the child In children follows its parent Symptoms and
        // carries level 2, before the next top section Treatment.
        ArrayList<IndexRecordSection> flat = root.flatten();
        assertEquals("Symptoms", flat.get(0).title);
        assertEquals("In children", flat.get(1).title);
        assertEquals(2, flat.get(1).level);
        assertEquals("Treatment", flat.get(2).title);
        // The root has two top sections and the first holds one child, which is why the flat list
        // has three rows.
        assertEquals(1, root.children.get(0).children.size());
        assertEquals(2, root.children.size());
    }
}

/*
 * Robolectric tests for the saved-items screen in its favorites, notes and recent modes. open
 * seeds the matching FavoritesDB table from JSON rows, or keeps what earlier steps stored when
 * rows is null, then starts SavedItemActivity with the chosen type. shown reads the list's titles
 * after idling, tap either clicks a row or long-presses it and picks a menu entry, and yes
 * confirms the latest alert. Sync tests start a local AppServer holding server rows under a
 * customer key, then pull the list and wait for the refresh spinner to stop.
 */
package com.quanetix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quanetix.android.SavedItemActivity.SavedItemType;
import com.quanetix.android.UBActivity.IntentExtraField;
import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.record.Record;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SavedItemActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private SavedItemActivity activity;
    private ListView list;

    private void open(SavedItemType type, String rows) throws Exception {
        // A null rows argument reopens the screen on the data left by earlier steps of the same
        // test.
        if (rows != null)
            FavoritesDB.getInstance(context).replaceRows(type.name(), new JSONArray(rows));
        activity = Robolectric.buildActivity(SavedItemActivity.class, new Intent(context, SavedItemActivity.class)
                .putExtra(SavedItemActivity.SAVED_ITEM_TYPE_ARG, type)).setup().get();
        list = activity.findViewById(R.id.saved_lv);
    }

    private List<String> shown() {
        idle();
        List<String> titles = new ArrayList<>();
        // Each adapter item is a SavedItem; only its title is compared.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((com.quanetix.android.savables.SavedItem) list.getAdapter().getItem(i)).getTitle());
        return titles;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // taps a row, or long-presses it and chooses an item of its menu
    private Intent tap(int row, int menuItem) {
        // A negative menuItem means a plain tap; otherwise it is the position in the long-press
        // dialog's item list.
        if (menuItem < 0)
            list.performItemClick(null, row, 0);
        else {
            list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(menuItem);
        }
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Three favorites: record 101 with no tags, record 104 tagged pin, and a saved search whose id
     * is a searchdb link with feed 5, tagged kids.
     */
    private static final String FAVORITES = "[{\"id\":\"101\",\"title\":\"Asthma\",\"tags\":\"\",\"modified\":1},"
            + "{\"id\":\"104\",\"title\":\"Fever\",\"tags\":\"pin\",\"modified\":1},"
            + "{\"id\":\"searchdb://?term=croup&feed=5\",\"title\":\"croup\",\"tags\":\"kids\",\"modified\":1}]";

    // the filter overlay's choice at position
    private void choose(int position) {
        RecyclerView choices = (RecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.favorites_fragment_container).getView();
        // Measuring and laying out the overlay list creates its child views, so getChildAt can
        // reach the chosen position.
        choices.measure(0, 0);
        choices.layout(0, 0, 480, 800);
        choices.getChildAt(position).performClick();
        idle();
    }

    @Test
    public void favoritesListOpensPinsTagsAndRemoves() throws Exception {
        open(SavedItemType.favorites, FAVORITES);
        // The pinned Fever is listed first, then the others in their seeded order.
        assertEquals(List.of("Fever", "Asthma", "croup"), shown());
        assertEquals(RecordActivity.class.getName(), tap(1, -1).getComponent().getClassName());
        // The saved search opens a page whose URL ends in the feed path for feed 5.
        assertTrue(tap(2, -1).getStringExtra(IntentExtraField.url.name()).endsWith("foru/feed/5"));
        // Menu item 0 on Fever turns its pin off, so Fever drops back behind Asthma.
        tap(1, 0);
        assertEquals(List.of("Asthma", "Fever", "croup"), shown());
        // Menu item 1 opens the tag editor; its last child is the field for a new tag.
        tap(0, 1);
        ViewGroup tags = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) tags.getChildAt(tags.getChildCount() - 1)).setText("lungs");
        yes();
        FavoritesDB db = FavoritesDB.getInstance(context);
        Record asthma = Record.createRecord(context, "101", null, null);
        // After saving, Asthma holds pin and the typed lungs, in that order.
        assertEquals(List.of("pin", "lungs"), db.getTagsForSavable(asthma));
        // Menu item 2 removes Asthma from favorites and clears its tags.
        tap(0, 2);
        assertEquals(List.of("Fever", "croup"), shown());
        assertEquals(List.of(), db.getTagsForSavable(asthma));
        // The row's own remove button asks first, naming the item in the message.
        list.getAdapter().getView(0, null, list).findViewById(R.id.saved_remove).performClick();
        idle();
        assertEquals("Remove Fever from your favorites?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        yes();
        assertEquals(List.of("croup"), shown());
        // Removal is soft: the row stays in the favorites table with deleted set to the string 1,
        // which the sync test relies on to keep removals.
        assertTrue(db.getRows("favorites").toString().contains("\"deleted\":\"1\""));
    }

    @Test
    public void favoritesFilterIsStickyAndOverlayClosesFirst() throws Exception {
        open(SavedItemType.favorites, FAVORITES);
        // Two presses still leave only two fragments, so a second press does not stack another
        // overlay.
        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.filter_btn).performClick();
            idle();
        }
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        // Overlay choice 1 leaves Fever and Asthma, and the search box then narrows the list
        // further regardless of case.
        choose(1);
        assertEquals(List.of("Fever", "Asthma"), shown());
        ((EditText) activity.findViewById(R.id.saved_search_et)).setText("FEV");
        assertEquals(List.of("Fever"), shown());
        ((EditText) activity.findViewById(R.id.saved_search_et)).setText("");
        activity.findViewById(R.id.filter_btn).performClick();
        idle();
        // Choice 3 leaves only croup.
        choose(3);
        assertEquals(List.of("croup"), shown());

        // A second activity on the same stored rows must show Fever and croup rather than all
        // three, so the filter chosen earlier outlives the first activity.
        open(SavedItemType.favorites, null);
        assertEquals(List.of("Fever", "croup"), shown());
        activity.findViewById(R.id.filter_btn).performClick();
        idle();
        // Back closes the open overlay first and is consumed, leaving one fragment.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        idle();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        // The home button returns a result whose go_home extra holds its own name.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(IntentExtraField.go_home.name(), shadowOf(activity).getResultIntent().getStringExtra(IntentExtraField.go_home.name()));
    }

    @Test
    public void notesListFiltersOpensAndRemoves() throws Exception {
        open(SavedItemType.notes, "[{\"id\":1,\"code\":101,\"title\":\"Asthma\",\"text\":\"a\",\"modified\":1},"
                + "{\"id\":2,\"code\":202,\"title\":\"Fever in infants\",\"text\":\"b\",\"modified\":1}]");
        assertEquals(List.of("Asthma", "Fever in infants"), shown());
        activity.findViewById(R.id.filter_btn).performClick();
        idle();
        // Overlay choice 2 keeps only the note on Fever in infants.
        choose(2);
        assertEquals(List.of("Fever in infants"), shown());
        Intent note = tap(0, -1);
        // Opening a note opens its record anchored at note-<id>, matching the id of the rendered
        // note link.
        assertEquals("note-2", ((Record) note.getParcelableExtra(IntentExtraField.record.name())).getAnchor());
        // Long-pressing a note goes straight to a delete confirmation, which yes accepts.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        yes();
        assertEquals(List.of(), shown());
    }

    @Test
    public void recentListShowsNewestFirstAndOpens() throws Exception {
        FavoritesDB.getInstance(context).addRecent(Record.createRecord(context, "102", null, null));
        // The pause keeps the two recents' times apart so their newest-first order cannot tie.
        Thread.sleep(5);
        FavoritesDB.getInstance(context).addRecent(Record.createRecord(context, "104", null, null));
        open(SavedItemType.recent, null);
        // Pull-to-refresh is disabled in the recent mode.
        assertFalse(activity.findViewById(R.id.swipe_layout).isEnabled());
        assertEquals(List.of("Fever", "Pneumonia"), shown());
        assertEquals("Pneumonia", ((Record) tap(1, -1).getParcelableExtra(IntentExtraField.record.name())).getTitle());
    }

    private AppServer startServer(String table, String rows) throws Exception {
        AppServer server = new AppServer(0);
        // customerKey ck1 and baseUrl point sync at the local server, which holds each table under
        // ck1/sync/<table>.
        context.getSharedPreferences("user_props", 0).edit().putString("customerKey", "ck1")
                .putString("baseUrl", "http://localhost:" + server.getPort() + "/").commit();
        server.merge("ck1/sync/" + table, new JSONArray(rows));
        return server;
    }

    // pulls the list down, pulls again during the sync, and waits for the spinner to stop
    private void pull() throws InterruptedException {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_layout);
        // The spinner is set as a pull gesture would, and onRefresh is called twice; the second
        // call during the running sync must not leave the spinner on.
        swipe.setRefreshing(true);
        activity.onRefresh();
        activity.onRefresh();
        // Polls up to 300 times at 10 ms for the sync to finish and clear the spinner.
        for (int i = 0; i < 300 && swipe.isRefreshing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void pullSyncsFavoritesNewestChangeWinningAndRemovalsKept() throws Exception {
        AppServer server = startServer("favorites", "[{\"id\":\"105\",\"title\":\"Sepsis\",\"modified\":5},"
                + "{\"id\":\"101\",\"title\":\"Asthma\",\"tags\":\"pin\",\"modified\":50},{\"id\":\"104\",\"title\":\"Fever\",\"modified\":20}]");
        open(SavedItemType.favorites, FAVORITES);
        // Row 0 is the pinned Fever, removed locally before syncing.
        tap(0, 2);
        pull();
        // After the pull, Sepsis arrives from the server, Asthma takes the server's pin (modified
        // 50 against the local 1) and lists first, and Fever stays removed though the server still
        // has it.
        assertEquals(List.of("Asthma", "croup", "Sepsis"), shown());
        server.stop();
        // A second pull with the server stopped must end without changing the list.
        pull();
        assertEquals(List.of("Asthma", "croup", "Sepsis"), shown());
    }

    @Test
    public void pullSyncsNotes() throws Exception {
        AppServer server = startServer("notes", "[{\"id\":9,\"code\":105,\"title\":\"Sepsis\",\"text\":\"s\",\"modified\":5}]");
        open(SavedItemType.notes, "[{\"id\":1,\"code\":101,\"title\":\"Asthma\",\"text\":\"a\",\"modified\":1}]");
        pull();
        server.stop();
        // The server's note on record 105 is merged beside the local note.
        assertEquals(List.of("Asthma", "Sepsis"), shown());
    }
}

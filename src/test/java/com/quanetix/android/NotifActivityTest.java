/*
 * Robolectric tests for how notification taps and custom links are routed to screens. The tap
 * helper starts NotifActivity with an action name and a link extra, requires that activity to
 * finish during setup, and returns the intent it started next. Other tests call the static
 * handleCustomUri directly, then build the target activity from its intent to check what it lists.
 * Side effects land in the user_props shared preferences, where flags such as notifLaunched,
 * doSync and openForuFeed are read back after a tap.
 */
package com.quanetix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quanetix.android.UBActivity.IntentExtraField;
import com.quanetix.android.fcm.MyFirebaseMessagingService.NotificationAction;
import com.quanetix.android.record.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class NotifActivityTest {

    /**
     * The same application context is used to build intents and to read back the preferences file
     * NotifActivity writes to.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private Intent tap(NotificationAction action, String uri) {
        Intent intent = new Intent(context, NotifActivity.class).setAction(action.name())
                .putExtra(IntentExtraField.custom_uri.name(), uri);
        NotifActivity activity = Robolectric.buildActivity(NotifActivity.class, intent).setup().get();
        // NotifActivity only routes, so it must already be finishing once setup returns; the route
        // is read from the activity it started.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tappedNotificationRecordsItselfAndOpensTheRecord() {
        Intent next = tap(NotificationAction.CUSTOM_URI, "viewdb://catcode?id=101");
        SharedPreferences props = context.getSharedPreferences("user_props", 0);
        assertTrue(props.getBoolean("notifLaunched", false));
        // A link tap sets notifLaunched but must leave doSync unset; only the SYNC action turns
        // doSync on.
        assertFalse(props.getBoolean("doSync", false));
        assertEquals(RecordActivity.class.getName(), next.getComponent().getClassName());
        Record record = next.getParcelableExtra(IntentExtraField.record.name());
        assertEquals("Asthma", record.getTitle());
        // Record id 101 resolves to the bundled Asthma record, whose type is 1.
        assertEquals(1, record.getType(context));
    }

    @Test
    public void syncAndForuSetTheirFlagAndFallBackToTheLauncher() {
        // SYNC carries no link, so routing falls back to SearchActivity.
        Intent next = tap(NotificationAction.SYNC, null);
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(context.getSharedPreferences("user_props", 0).getBoolean("doSync", false));
        // FORU still sets openForuFeed when its link names a record that does not exist (id 999 is
        // rejected in unusableLinksAreRejected).
        tap(NotificationAction.FORU, "viewdb://catcode?id=999");
        assertTrue(context.getSharedPreferences("user_props", 0).getBoolean("openForuFeed", false));
    }

    @Test
    public void indexPathOpensThatNodeAndListsItsChildren() {
        Intent intent = NotifActivity.handleCustomUri("viewdb://catcode?cc=1&idx=2.1", context);
        assertEquals(IndexActivity.class.getName(), intent.getComponent().getClassName());
        // The dotted idx value becomes two extras, a node and a path; for 2.1 they are 1 and "0".
        assertEquals(1, intent.getIntExtra(IntentExtraField.index_node.name(), -1));
        assertEquals("0", intent.getStringExtra(IntentExtraField.index_path.name()));
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, intent).setup().get();
        // That node lists exactly two children, Fever then Sepsis.
        assertEquals(2, index.entries.getCount());
        assertEquals("Fever", index.entries.getItem(0).toString());
        assertEquals("Sepsis", index.entries.getItem(1).toString());
    }

    @Test
    public void categoryOpensItsTopIndex() {
        Intent intent = NotifActivity.handleCustomUri("viewdb://catcode?cc=2", context);
        // A link with only cc sets no index_node, so IndexActivity opens at the category's top
        // level.
        assertFalse(intent.hasExtra(IntentExtraField.index_node.name()));
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, intent).setup().get();
        assertEquals("Pediatrics Journal", index.entries.getItem(0).toString());
    }

    @Test
    public void unusableLinksAreRejected() {
        // Each link fails differently: unknown id, non-numeric id, an idx ending in 0, an unknown
        // category, and a cc with an encoded leading space; each must give null rather than an
        // intent.
        for (String uri : new String[]{"viewdb://catcode?id=999", "viewdb://catcode?id=abc",
                "viewdb://catcode?cc=1&idx=2.0", "viewdb://catcode?cc=9", "viewdb://catcode?cc=%201"})
            assertNull(uri, NotifActivity.handleCustomUri(uri, context));
    }

    /**
     * The sw600dp qualifier gives a tablet-width configuration, so the same kind of link routes to
     * IndexAndRecActivity with the record fragment placed in R.id.record_container beside the
     * index list.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabModeShowsIndexAndRecordTogether() {
        Intent intent = NotifActivity.handleCustomUri("viewdb://catcode?id=202", context);
        assertEquals(IndexAndRecActivity.class.getName(), intent.getComponent().getClassName());
        IndexAndRecActivity activity = Robolectric.buildActivity(IndexAndRecActivity.class, intent).setup().get();
        assertEquals("Pediatrics Journal", activity.entries.getItem(0).toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.record_container).isAdded());
    }
}

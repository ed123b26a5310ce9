/*
 * Robolectric tests for how links tapped inside a record page are handled by RecordViewClient.
 * show opens a record through RecordFragTest.open and keeps its WebView; tap calls
 * shouldOverrideUrlLoading as the WebView would, runs posted work, and returns the next started
 * activity, or null when the link was handled in place. Results are read back from the WebView
 * shadow's last loaded URL or HTML, the latest alert's message, or started intents. Some tests run
 * a local AppServer and point the baseUrl preference at it, and the static Store product list is
 * emptied after each test.
 */
package com.quanetix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.quanetix.android.UBActivity.IntentExtraField;
import com.quanetix.android.notes.NotesDB;
import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.record.Record;
import com.quanetix.android.record.RecordViewClient;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.AppServer;
import store.Store;

@RunWith(RobolectricTestRunner.class)
public class RecordViewClientTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private RecordActivity activity;
    private WebView web;

    private void show(String code) {
        activity = RecordFragTest.open(context, Record.createRecord(context, code, null, null));
        web = activity.findViewById(R.id.record_wv);
    }

    // taps a link as the WebView does; the activity it started, or null
    private Intent tap(String url) {
        // Every tested link must be claimed by the client; a false return would let the WebView
        // load the URL by itself.
        assertTrue(((RecordViewClient) shadowOf(web).getWebViewClient()).shouldOverrideUrlLoading(web, url));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private String shown() {
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @After
    public void emptyStore() {
        // Store keeps its products in a static list, so products added in buyLinksAskTheStore
        // would otherwise leak into later tests.
        Store.getProducts().clear();
    }

    @Test
    public void linksOpenRecordsSectionsAndExams() {
        show("101");
        // A bare hash link stays in the page and becomes a location.hash script load.
        assertNull(tap("#page3"));
        assertEquals("javascript:location.hash='page3'", shadowOf(web).getLastLoadedUrl());
        // Code 103 opens ExamActivity with the link text passed unchanged as exam_link.
        Intent exam = tap("103");
        assertEquals(ExamActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals("103", exam.getStringExtra(IntentExtraField.exam_link.name()));
        // Code 102 is an ordinary record, so it loads into the same WebView and no activity
        // starts.
        assertNull(tap("102"));
        assertTrue(shown().contains("<h1>Pneumonia</h1>"));
        // A code followed by a hash loads the record and then jumps to the named anchor.
        tap("102#cause");
        assertEquals("javascript:location.hash='cause'", shadowOf(web).getLastLoadedUrl());
        assertEquals(IndexActivity.class.getName(), tap("viewdb://catcode?cc=1").getComponent().getClassName());
        show("201");
        // The same in-place load is checked from a second starting record, 201 to 202.
        tap("202");
        assertTrue(shown().contains("<h1>Fever in infants</h1>"));
        show("102");
        // After following 101 from 102, the sections button belongs to the newly loaded record:
        // its dialog lists the three sections of 101.
        tap("101");
        activity.findViewById(R.id.sections_btn).performClick();
        assertEquals(3, ((ListView) ((ViewGroup) RecordFragTest.latestDialog().findViewById(android.R.id.content)).getChildAt(0)).getCount());
    }

    @Test
    public void mailPhoneWebMediaAndImageLinksOpenTheirViewer() {
        show("101");
        // Mail and phone links become system SENDTO and DIAL intents; an outside web link opens
        // with its URL as the intent data.
        assertEquals(Intent.ACTION_SENDTO, tap("mailto:help@example.org").getAction());
        assertEquals(Intent.ACTION_DIAL, tap("tel:5551234").getAction());
        assertEquals("http://example.org/", tap("http://example.org/").getDataString());
        // A link to the local host opens inside the app in WebActivity rather than an outside
        // browser.
        assertEquals(WebActivity.class.getName(), tap("http://localhost:8080/help").getComponent().getClassName());
        // Media links are told apart by file extension and opened with an audio or video wildcard
        // MIME type.
        assertEquals("audio/*", tap("http://example.org/cough.mp3").getType());
        assertEquals("video/*", tap("http://example.org/cough.mp4").getType());
        // An image link has the form img:path|caption; the path is resolved under the images asset
        // folder and the caption becomes the title extra.
        Intent image = tap("img:1/lung.png|The lung");
        assertEquals("file:///android_asset/images/1/lung.png", image.getStringExtra(IntentExtraField.url.name()));
        assertEquals("The lung", image.getStringExtra(Intent.EXTRA_TITLE));
        // With no active network, outside links start nothing and a no-connection alert is shown.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(tap("mailto:help@example.org"));
        assertEquals(context.getString(R.string.no_connection), message());
    }

    @Test
    public void medlineLinksFetchTheCitationTitleOrOpenAsWebPage() throws Exception {
        AppServer server = new AppServer(0);
        // The base URL is built from the port the server reports and stored in the baseUrl
        // preference that link handling reads.
        String base = "http://localhost:" + server.getPort() + "/";
        context.getSharedPreferences("user_props", 0).edit().putString("baseUrl", base).commit();
        show("101");
        // The citation link first returns null: the title is fetched in the background and the
        // viewer starts only when it arrives.
        assertNull(tap("viewdb://medline?pmid=12345"));
        Intent citation = null;
        // Polls up to 300 times at 10 ms, about three seconds, idling the looper each time so the
        // fetch's callback can start the activity.
        for (int i = 0; i < 300 && citation == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            citation = shadowOf(activity).getNextStartedActivity();
        }
        server.stop();
        assertEquals(base + "medline/citation?id=12345", citation.getStringExtra(IntentExtraField.url.name()));
        assertEquals("Inhaled corticosteroids in childhood asthma", citation.getStringExtra(Intent.EXTRA_TITLE));
        // A searchdb link with a term opens the medline search page under the same base URL.
        assertEquals(base + "medline/search?term=asthma", tap("searchdb://?term=asthma").getStringExtra(IntentExtraField.url.name()));
        // A searchdb link with only a feed parameter starts nothing.
        assertNull(tap("searchdb://?feed=2"));
        // With medlineEnabled false, the citation link skips the fetch and opens at once as a web
        // page built from the base URL and pmid.
        context.getSharedPreferences("user_props", 0).edit().putBoolean("medlineEnabled", false).commit();
        assertEquals(base + "medline?pmid=9", tap("viewdb://medline?pmid=9").getStringExtra(IntentExtraField.url.name()));
    }

    @Test
    public void buyLinksAskTheStore() {
        show("101");
        tap("buy://catalog?productid=book");
        // With no products in the store, a buy link shows the no-actions message.
        assertEquals(context.getString(R.string.no_actions_message_google), message());
        // Once a product exists, the purchase flow runs and reports the requested product id as
        // not completed.
        Store.addProduct("all-books", "catalog");
        tap("buy://catalog?productid=book");
        assertEquals(context.getString(R.string.purchase_not_completed, "book"), message());
        // The single entry is swapped for atlas, and a link with no productid then names atlas in
        // its message.
        Store.getProducts().set(0, new String[]{"atlas", "purchase"});
        tap("buy://catalog");
        assertEquals(context.getString(R.string.purchase_not_completed, "atlas"), message());
    }

    @Test
    public void noteLinkEditsTheNote() throws Exception {
        // Seeds note 3 on record 101 so its rendered link can be tapped.
        FavoritesDB.getInstance(context).replaceRows("notes",
                new JSONArray("[{\"id\":3,\"code\":101,\"title\":\"Asthma\",\"text\":\"old\",\"modified\":1}]"));
        show("101");
        tap("ubnote://?noteid=3");
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(edit).getView()).setText("new text");
        // Confirming saves the edited text to NotesDB and re-renders the page with the new text
        // inside the note's link.
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("new text", new NotesDB(context).getNote(3).getText());
        assertTrue(shown().contains(">new text</a>"));
    }

    @Test
    public void mediaFileNamesAndExtensions() {
        // Extension checks ignore case, so .WAV counts as audio.
        assertTrue(RecordViewClient.isAudioFile("a/b.WAV"));
        assertFalse(RecordViewClient.isAudioFile("a/b.mp4"));
        assertTrue(RecordViewClient.isVideoFile("clip.mpeg"));
        assertEquals(".png", RecordViewClient.getExtension("x.y/z.png"));
        // getExtension keeps the leading dot, as in .png, and returns an empty string when the
        // name has no extension.
        assertEquals("", RecordViewClient.getExtension("none"));
    }
}

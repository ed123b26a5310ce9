/*
 * Robolectric tests for SearchActivity and the FTSearch ranker behind it. results waits for the
 * search thread by polling the result list until it holds the expected count, idling the main
 * looper each time, then returns each row's first line; tapResult clicks a row and returns the
 * started intent. Activity tests type into the search box and switch between the full-text and
 * index tabs, while the ranker tests call multiSearch directly on categories from CategoriesDB,
 * one after rewriting a props row in a category's SQLite file.
 */
package com.quanetix.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.quanetix.android.ExamActivity;
import com.quanetix.android.R;
import com.quanetix.android.RecordActivity;
import com.quanetix.android.SearchActivity;
import com.quanetix.android.UBActivity.IntentExtraField;
import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.record.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private final Context context = RuntimeEnvironment.getApplication();

    // the titles shown once the search thread has answered with count results
    private static List<String> results(Activity activity, int count) throws InterruptedException {
        ListView list = activity.findViewById(R.id.search_lv);
        // After 300 polls of 10 ms it stops waiting without failing, so a wrong count surfaces in
        // the caller's assertion.
        for (int i = 0; i < 300 && list.getAdapter().getCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            shown.add(list.getAdapter().getItem(i).toString().split("\n")[0]);
        return shown;
    }

    private static Intent tapResult(Activity activity, int position) {
        ((ListView) activity.findViewById(R.id.search_lv)).performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void searchesFullTextAndIndexAndOpensResults() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText box = activity.findViewById(R.id.search_et);
        box.setText("fever");
        ((RadioButton) activity.findViewById(R.id.tab_fulltext)).setChecked(true);
        List<String> hits = results(activity, 3);
        // Full-text fever hits span three records, with Fever ranked above Pneumonia.
        assertTrue(hits.indexOf("Fever") < hits.indexOf("Pneumonia"));
        assertTrue(hits.contains("Fever in infants"));
        Intent open = tapResult(activity, hits.indexOf("Fever"));
        assertEquals(RecordActivity.class.getName(), open.getComponent().getClassName());
        // The query travels with the opened record as its search string, which RecordFragTest
        // shows turns on the find bar.
        assertEquals("fever", ((Record) open.getParcelableExtra(IntentExtraField.record.name())).getSearchString());

        ((ViewGroup) activity.findViewById(R.id.search_filter)).getChildAt(1).performClick();
        // The filter's second child was just clicked, so retyping the same query reruns it under
        // that filter, which drops Fever in infants.
        box.setText("fever");
        assertEquals(List.of("Fever", "Pneumonia"), results(activity, 2));

        ((RadioButton) activity.findViewById(R.id.tab_index)).setChecked(true);
        box.setText("quiz");
        // In the index tab, quiz finds one exam entry, and tapping it opens ExamActivity rather
        // than a record.
        assertEquals(List.of("Respiratory quiz"), results(activity, 1));
        assertEquals(ExamActivity.class.getName(), tapResult(activity, 0).getComponent().getClassName());
    }

    @Test
    public void startTextRunsFullTextAndRotationKeepsTabAndText() throws Exception {
        // A QUERY extra at launch selects the full-text tab and runs the search at once.
        Intent start = new Intent(context, SearchActivity.class).putExtra(SearchManager.QUERY, "croup");
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, start).setup();
        assertEquals(List.of("Croup"), results(controller.get(), 1));
        assertTrue(((RadioButton) controller.get().findViewById(R.id.tab_fulltext)).isChecked());
        ((EditText) controller.get().findViewById(R.id.search_et)).setText("cough");
        // recreate destroys and rebuilds the activity as a rotation does; the typed text and tab
        // must survive, and the search reruns for cough with three hits.
        SearchActivity rotated = controller.recreate().get();
        assertEquals("cough", ((EditText) rotated.findViewById(R.id.search_et)).getText().toString());
        assertTrue(((RadioButton) rotated.findViewById(R.id.tab_fulltext)).isChecked());
        assertEquals(3, results(rotated, 3).size());
    }

    @Test
    public void voiceButtonStartsRecognizerAndItsResultFillsTheBox() {
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new android.content.pm.ActivityInfo();
        recognizer.activityInfo.packageName = "voice";
        recognizer.activityInfo.name = "Recognizer";
        // Registers a speech recognizer activity so the voice button finds something to start.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        activity.findViewById(R.id.voice_btn).performClick();
        // The recognizer is started for result with request code 15589, and receiveResult delivers
        // the answer back under that request.
        assertEquals(15589, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        Intent spoken = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("asthma")));
        // The recognized phrase asthma fills the search box.
        shadowOf(activity).receiveResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), Activity.RESULT_OK, spoken);
        assertEquals("asthma", ((EditText) activity.findViewById(R.id.search_et)).getText().toString());
    }

    @Test
    public void rankerPutsMoreOccurrencesInShorterTextFirst() {
        // Only category 1 is searched, so the ranking compares its records alone.
        ArrayList<ContentCategory> first = new ArrayList<>(List.of(CategoriesDB.getCategoriesDB(context).getCategory(context, 1)));
        ArrayList<SearchResult> hits = new FTSearch().multiSearch(context, first, "fever");
        // Record 104 outranks 102 for fever, and even the lower hit keeps a positive rank.
        assertEquals(104, hits.get(0).getDocid());
        assertEquals(102, hits.get(1).getDocid());
        assertTrue(hits.get(1).getRank() > 0);
    }

    @Test
    public void limitedModeInCapitalsRanksAgainstTheMatchesAverage() {
        ContentCategory journal = CategoriesDB.getCategoriesDB(context).getCategory(context, 2);
        // The category's database is opened read-write to set limitedfts to TRUE in capitals,
        // which must still switch on limited ranking.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(journal.getSQLStyleDBPath(context), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE props SET value = ? WHERE name = ?", new Object[]{"TRUE", "limitedfts"});
        db.close();
        ArrayList<SearchResult> hits = new FTSearch().multiSearch(context, new ArrayList<>(List.of(journal)), "croup");
        // a lone match is of average length: idf (k + 1) tf idf / (k + tf idf)
        double idf = Math.log10(2.5 / 1.5);
        assertEquals(idf * 2.2 * idf / (1.2 + idf), hits.get(0).getRank(), 1e-9);
    }

    @Test
    public void queryCleanupStillSearches() {
        ArrayList<ContentCategory> all = CategoriesDB.getCategoriesDB(context).getCategories();
        FTSearch search = new FTSearch();
        // A stray opening quote is cleaned away and fever still finds three records across all
        // categories.
        assertEquals(3, search.multiSearch(context, all, "\"fever").size());
        // A closed quoted phrase followed by a comma still yields one hit.
        assertEquals(1, search.multiSearch(context, all, "\"tight chest\",").size());
        // A hyphen and a trailing exclamation mark do not stop the search from finding one hit.
        assertEquals(1, search.multiSearch(context, all, "sepsis-life!").size());
        // A word found nowhere returns an empty list, not null.
        assertEquals(0, search.multiSearch(context, all, "zebra").size());
    }
}

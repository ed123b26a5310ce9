/*
 * A search screen with an index tab, which matches titles in each category's idx table, and a
 * full-text tab, which runs FTSearch over the checked categories. Every edit of the text and every
 * tab change starts a new search on a background thread. Results come back through runOnUiThread,
 * and only the newest search's results replace the list, so a slow earlier search never overwrites
 * a later one. Tapping a row sends that IndexEntry as msg.obj to the handler.
 */
package com.quanetix.android.view;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.quanetix.android.R;
import com.quanetix.android.UBActivity;
import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.index.IndexEntry;
import com.quanetix.android.search.FTSearch;
import com.quanetix.android.search.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The search box with its index and full-text tabs, the category filter and the results. A tap
 * on a result sends its IndexEntry to the handler.
 */
public class SearchView extends LinearLayout {

    private final UBActivity activity;
    private final EditText searchText;
    private final RadioGroup tabs;
    private final ArrayAdapter<IndexEntry> results;
    /**
     * categories and filterBoxes run in parallel: box i belongs to category i, and
     * fulltextSearchFromRecord relies on that pairing.
     */
    private final ArrayList<ContentCategory> categories = new ArrayList<>();
    private final ArrayList<CheckBox> filterBoxes = new ArrayList<>();
    /**
     * Incremented as each search starts, and compared when that search's results arrive on the UI
     * thread.
     */
    private int searchCount = 0;

    public SearchView(UBActivity activity, LinearLayout layout, LinearLayout filter, ContentCategory only,
            final Handler handler) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Given a single category, the screen searches only that one; otherwise it searches every
        // category in CategoriesDB.
        if (only != null)
            categories.add(only);
        else
            categories.addAll(CategoriesDB.getCategoriesDB(activity).getCategories());
        for (ContentCategory cat : categories) {
            CheckBox box = new CheckBox(activity);
            box.setText(cat.getProperty(activity, "title"));
            // Every box starts checked, so full-text search covers all categories until the user
            // unchecks some. The index tab ignores the boxes.
            box.setChecked(true);
            filterBoxes.add(box);
            filter.addView(box);
        }
        // The filter row goes in at child index 2 of the search layout.
        layout.addView(filter, 2);

        // simple_list_item_1 shows each IndexEntry through its toString.
        results = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        ListView list = layout.findViewById(R.id.search_lv);
        list.setAdapter(results);
        list.setOnItemClickListener((parent, view, position, id) ->
                handler.obtainMessage(0, results.getItem(position)).sendToTarget());

        searchText = layout.findViewById(R.id.search_et);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke starts a search. Earlier searches still run to the end, but their
                // results are dropped.
                search();
            }
        });
        tabs = layout.findViewById(R.id.search_tabs);
        tabs.setOnCheckedChangeListener((group, checkedId) -> search());

        final Intent voice = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The voice button is shown and wired only when some installed activity can handle speech
        // recognition.
        if (!activity.getPackageManager().queryIntentActivities(voice, 0).isEmpty()) {
            View button = layout.findViewById(R.id.voice_btn);
            button.setVisibility(VISIBLE);
            button.setOnClickListener(v -> activity.startActivityForResult(voice, 15589));
        }
    }

    private void search() {
        if (getCurTabIndex() == 0)
            startSearchThread(getETText());
        else
            fulltextSearchFromRecord(activity);
    }

    // 0 for the index tab, 1 for full text
    public int getCurTabIndex() {
        // Any other checked id, including -1 when nothing is checked, counts as the index tab.
        return tabs.getCheckedRadioButtonId() == R.id.tab_fulltext ? 1 : 0;
    }

    public void setCurTabIndex(UBActivity act, int tab, String text) {
        tabs.check(tab == 1 ? R.id.tab_fulltext : R.id.tab_index);
        // Setting the text starts a search through the text watcher, and changing the tab starts
        // one through the tab listener. Only the last of these searches shows its results.
        searchText.setText(text);
    }

    public String getETText() {
        return searchText.getText().toString();
    }

    // index entries whose title holds text
    public void startSearchThread(final String text) {
        inThread(() -> {
            List<IndexEntry> entries = new ArrayList<>();
            for (ContentCategory cat : categories) {
                SQLiteDatabase db = cat.openDB(activity);
                // The text is a bound parameter placed between % signs, so "card" matches
                // "Pericarditis", and % or _ typed by the user act as wildcards. Rows with a null
                // code are skipped. Each category's hits are sorted by title and appended in
                // category order.
                try (Cursor c = db.rawQuery("SELECT code, title FROM idx WHERE code IS NOT NULL AND title LIKE ? ORDER BY title",
                        new String[]{"%" + text + "%"})) {
                    while (c.moveToNext())
                        entries.add(new IndexEntry(cat.getCatCode(), c.getString(0), c.getString(1), null, null));
                } finally {
                    // Each category's database is opened and closed once per search, even when the
                    // query throws.
                    db.close();
                }
            }
            return entries;
        });
    }

    // the full-text search of the box's text, in the checked categories, on the full-text tab
    public void fulltextSearchFromRecord(UBActivity act) {
        // Checking the tab fires the tab listener at once, which calls this method again and
        // starts a search with count n. This call then starts search n+1 with the same query, and
        // only that later one is shown.
        if (getCurTabIndex() != 1)
            tabs.check(R.id.tab_fulltext);
        final String query = getETText();
        final ArrayList<ContentCategory> selected = new ArrayList<>();
        // The checked categories are collected here on the UI thread, so the background thread
        // never reads the checkboxes.
        for (int i = 0; i < categories.size(); i++)
            if (filterBoxes.get(i).isChecked())
                selected.add(categories.get(i));
        inThread(() -> {
            List<IndexEntry> entries = new ArrayList<>();
            for (SearchResult r : new FTSearch().multiSearch(act, selected, query))
                entries.add(new IndexEntry(r.getCatCode(), "" + r.getDocid(), r.getTitle(), r.getSnippet(), query));
            return entries;
        });
    }

    // runs a search on a thread; only the latest search's results are shown
    private void inThread(final Supplier<List<IndexEntry>> search) {
        final int count = ++searchCount;
        // For text that is empty or only spaces, no query runs and the list is cleared, provided
        // this is still the newest search.
        final boolean empty = getETText().trim().isEmpty();
        new Thread(() -> {
            final List<IndexEntry> found = empty ? new ArrayList<>() : search.get();
            activity.runOnUiThread(() -> {
                // If "a" gets count 1 and "ab" gets count 2, and the "a" results arrive last, they
                // are dropped because 1 is not equal to 2.
                if (count == searchCount) {
                    results.clear();
                    results.addAll(found);
                }
            });
        }).start();
    }
}

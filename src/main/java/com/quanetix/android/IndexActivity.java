package com.quanetix.android;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.index.IndexEntry;
import com.quanetix.android.record.Record;

/**
 * Lists the children of a category's index node: index_node is the top-level node's position and
 * index_path the positions below it ("0.1"), all zero-based; the top level when there is no node.
 * A branch opens one level deeper, a leaf opens its record.
 */
public class IndexActivity extends UBActivity {

    protected ContentCategory category;
    protected int node;
    protected String path;
    protected ArrayAdapter<IndexEntry> entries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        category = getIntent().getParcelableExtra(IntentExtraField.category.name());
        Record record = getIntent().getParcelableExtra(IntentExtraField.record.name());
        if (category == null && record != null)
            category = record.getCategory(this);
        node = getIntent().getIntExtra(IntentExtraField.index_node.name(), -1);
        path = getIntent().getStringExtra(IntentExtraField.index_path.name());
        setTitle(category.getProperty(this, "title"));

        entries = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = new ListView(this);
        list.setAdapter(entries);
        list.setOnItemClickListener((parent, view, position, id) -> open(position));
        setContentView(contentView(list));

        SQLiteDatabase db = category.openDB(this);
        try {
            long parent = 0;
            String positions = node < 0 ? "" : path == null ? "" + node : node + "." + path;
            for (String p : positions.isEmpty() ? new String[0] : positions.split("\\."))
                try (Cursor c = children(db, parent)) {
                    parent = c.moveToPosition(Integer.parseInt(p)) ? c.getLong(0) : -1;
                }
            try (Cursor c = children(db, parent)) {
                while (c.moveToNext())
                    entries.add(new IndexEntry(category.getCatCode(), c.getString(2), c.getString(1), null, null));
            }
        } finally {
            db.close();
        }
    }

    private static Cursor children(SQLiteDatabase db, long parent) {
        return db.rawQuery("SELECT id, title, code FROM idx WHERE parent = ? ORDER BY id", new String[]{"" + parent});
    }

    protected View contentView(ListView list) {
        return list;
    }

    private void open(int position) {
        IndexEntry entry = entries.getItem(position);
        if (entry.getUrl() != null) {
            openRecord(Record.createRecord(this, entry.getUrl(), category, null));
            return;
        }
        Intent intent = new Intent(this, getClass());
        intent.putExtra(IntentExtraField.category.name(), category);
        intent.putExtra(IntentExtraField.index_node.name(), node < 0 ? position : node);
        if (node >= 0)
            intent.putExtra(IntentExtraField.index_path.name(), path == null ? "" + position : path + "." + position);
        startActivity(intent);
    }

    protected void openRecord(Record record) {
        Intent intent = new Intent(this, record.getType(this) == 2 ? ExamActivity.class : RecordActivity.class);
        intent.putExtra(IntentExtraField.record.name(), record);
        startActivity(intent);
    }
}

package com.quanetix.android.record;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quanetix.android.category.ContentCategory;

import java.util.ArrayList;

public class IndexRecord extends Record {

    // the #... part of the link, "" when none
    public String section;

    public IndexRecord(RecordUrl url, ContentCategory category) {
        super(url, category);
        section = url.getSection();
    }

    @Override
    public void setAnchor(String anchor) {
        super.setAnchor(anchor);
        if (anchor != null && !anchor.isEmpty())
            section = "#" + anchor;
    }

    public boolean isSameAs(IndexRecord other) {
        return other != null && other.getCode() == getCode();
    }

    // the section tree, its root standing for the record; null when the record has no sections
    public IndexRecordSection getSections(Context context) {
        ArrayList<IndexRecordSection> open = new ArrayList<>();
        open.add(new IndexRecordSection(0, 0, title));
        SQLiteDatabase db = getCategory(context).openDB(context);
        try (Cursor c = db.rawQuery("SELECT id, level, title FROM sections WHERE code = ? ORDER BY rowid",
                new String[]{"" + getCode()})) {
            while (c.moveToNext()) {
                IndexRecordSection sec = new IndexRecordSection(c.getInt(0), c.getInt(1), c.getString(2));
                while (open.get(open.size() - 1).level >= sec.level)
                    open.remove(open.size() - 1);
                open.get(open.size() - 1).children.add(sec);
                open.add(sec);
            }
        } finally {
            db.close();
        }
        return open.get(0).children.isEmpty() ? null : open.get(0);
    }
}

package com.quanetix.android.notes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.record.FavoritesDB;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The notes table of the saved items database. */
public class NotesDB {

    private final Context context;
    private final SQLiteDatabase db;

    public NotesDB(Context context) {
        this.context = context;
        db = FavoritesDB.getInstance(context).getWritableDatabase();
    }

    // the notes on records of the filter's category, all when filter is null
    public List<Note> getNotes(NoteFilter filter) {
        List<Note> notes = new ArrayList<>();
        for (Note note : query("deleted = 0", null)) {
            ContentCategory cat = CategoriesDB.getCategoriesDB(context).getCategoryByRecCode(context, note.code, new StringBuilder());
            if (filter == null || filter.catCode == 0 || (cat != null && cat.getCatCode() == filter.catCode))
                notes.add(note);
        }
        return notes;
    }

    public List<Note> getNotesForRecord(int code) {
        return query("deleted = 0 AND code = ?", "" + code);
    }

    public Note getNote(int id) {
        List<Note> notes = query("id = ?", "" + id);
        return notes.isEmpty() ? null : notes.get(0);
    }

    private List<Note> query(String where, String arg) {
        List<Note> notes = new ArrayList<>();
        try (Cursor c = db.query("notes", new String[]{"id", "code", "title", "text"}, where,
                arg == null ? null : new String[]{arg}, null, null, "title")) {
            while (c.moveToNext())
                notes.add(new Note(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3)));
        }
        return notes;
    }

    public void updateText(int id, String text) {
        ContentValues values = new ContentValues();
        values.put("text", text);
        update(id, values);
    }

    public void removeNote(Note note) {
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        update(note.id, values);
    }

    private void update(int id, ContentValues values) {
        values.put("modified", new Date().getTime());
        db.update("notes", values, "id = ?", new String[]{"" + id});
    }
}

package com.quanetix.android.notes;

import android.content.Context;

import com.quanetix.android.record.FavMedRecord;
import com.quanetix.android.record.Record;
import com.quanetix.android.record.RecordViewClient;
import com.quanetix.android.savables.SavedItem;

/** A note the user keeps on a record. Notes arrive by sync. */
public class Note implements SavedItem {

    final int id, code;
    final String title, text;

    Note(int id, int code, String title, String text) {
        this.id = id;
        this.code = code;
        this.title = title;
        this.text = text;
    }

    public FavMedRecord toFavMedRec(Context context) {
        return new FavMedRecord(Record.createRecord(context, "" + code, null, null));
    }

    public int getDBID() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public static boolean isNoteUrl(String url) {
        return url.startsWith(RecordViewClient.NOTE_PREFIX);
    }
}

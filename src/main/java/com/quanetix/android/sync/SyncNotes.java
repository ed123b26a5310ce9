package com.quanetix.android.sync;

import android.content.Context;

/** Syncs the notes as SyncFavorites does the favorites. */
public class SyncNotes extends SyncFavorites {

    private SyncNotes(Context context) {
        super(context, "notes");
    }

    public static SyncNotes getSyncNotes(Context context) {
        return new SyncNotes(context);
    }
}

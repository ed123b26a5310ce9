package com.quanetix.android.notes;

import java.io.Serializable;

/** Narrows the notes to those on the records of one category; code 0 keeps them all. */
public class NoteFilter implements Serializable {

    public final int catCode;

    public NoteFilter(int catCode) {
        this.catCode = catCode;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NoteFilter && ((NoteFilter) other).catCode == catCode;
    }

    @Override
    public int hashCode() {
        return catCode;
    }
}

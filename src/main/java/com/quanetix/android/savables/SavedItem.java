package com.quanetix.android.savables;

/** A row of a saved-item list. */
public interface SavedItem {

    String getTitle();
}

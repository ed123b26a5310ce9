package com.quanetix.android.record;

/** Something that can be kept as a favorite: a record or a Medline search. */
public interface Savable {

    // the key the favorite is stored under
    String getSavableUrl();

    String getTitle();
}

/*
 * Receives row taps and long presses, after SavedItemListFragment casts its activity to this type.
 */
package com.quanetix.android.savables;

public interface OnSavedItemClickListener {

    void onSavedItemClick(SavedItem item);

    void onSavedItemLongClick(SavedItem item);
}

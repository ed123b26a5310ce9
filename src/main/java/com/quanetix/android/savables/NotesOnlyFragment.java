/*
 * Loads notes from NotesDB through the current filter. Setting a filter stores it and reloads the
 * list at once.
 */
package com.quanetix.android.savables;

import com.quanetix.android.notes.Note;
import com.quanetix.android.notes.NoteFilter;
import com.quanetix.android.notes.NotesDB;

import java.util.List;

/** The notes, narrowed by the filter. */
public class NotesOnlyFragment extends SavedItemListFragment {

    /**
     * Stays null until setFilterType runs, and load passes it to getNotes as it is.
     */
    private NoteFilter filter = null;

    public static NotesOnlyFragment newInstance() {
        return new NotesOnlyFragment();
    }

    public void setFilterType(NoteFilter filter) {
        this.filter = filter;
        // Before onCreateView the parent's adapter is null, so this only stores the filter, and
        // the first load happens when the view is built.
        update(false);
    }

    @Override
    protected List<Note> load() {
        return new NotesDB(getContext()).getNotes(filter);
    }
}

/*
 * Offers the notes filter choices in the overlay that the favorites filter overlay already
 * provides, passing this filter to withArgs when creating it. getChoices returns one row for all
 * notes and then one row per category. Each row is an array of a NoteFilter, an empty string and a
 * label.
 */
package com.quanetix.android.savables;

import com.quanetix.android.R;
import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.notes.NoteFilter;

import java.util.ArrayList;
import java.util.List;

/** The overlay that chooses the notes filter: all notes, or those of one category. */
public class NotesOnlyFilterFragment extends FavoritesOnlyFilterFragment {

    public static NotesOnlyFilterFragment newInstance(NoteFilter filter) {
        return withArgs(new NotesOnlyFilterFragment(), filter, "");
    }

    @Override
    protected List<Object[]> getChoices() {
        List<Object[]> choices = new ArrayList<>();
        // The all-notes row always comes first and uses NoteFilter(0). The category rows follow in
        // the order getCategories returns them, each labelled with its "title" property.
        choices.add(new Object[]{new NoteFilter(0), "", getString(R.string.all_notes)});
        for (ContentCategory cat : CategoriesDB.getCategoriesDB(getContext()).getCategories())
            choices.add(new Object[]{new NoteFilter(cat.getCatCode()), "", cat.getProperty(getContext(), "title")});
        return choices;
    }
}

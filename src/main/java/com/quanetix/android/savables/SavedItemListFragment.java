/*
 * Shows saved items that a subclass supplies through load, with each row filled by bindRow.
 * onCreateView builds the adapter and sends taps, long presses and filter-button clicks to the
 * activity, which it casts to the two listener interfaces. It then fills the list once. update
 * empties the adapter and refills it from load, and does nothing before the view exists.
 */
package com.quanetix.android.savables;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quanetix.android.R;

import java.util.List;

/** A list of saved items whose taps, long presses and filter button go to the activity. */
abstract class SavedItemListFragment extends Fragment implements Updatable {

    /**
     * Null until onCreateView creates it, which is why update checks it first.
     */
    protected ArrayAdapter<SavedItem> adapter = null;

    protected abstract List<? extends SavedItem> load();

    // fills a row of the list
    protected void bindRow(View row, SavedItem item) {
        ((TextView) row.findViewById(R.id.saved_title)).setText(item.getTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View root = inflater.inflate(R.layout.saved_list, container, false);
        // ArrayAdapter first writes the item's toString into saved_title, and bindRow then
        // overwrites that text with getTitle. Subclasses can override bindRow to fill more of the
        // row.
        adapter = new ArrayAdapter<SavedItem>(getContext(), R.layout.saved_row, R.id.saved_title) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                row = super.getView(position, row, parent);
                bindRow(row, getItem(position));
                return row;
            }
        };
        ListView list = root.findViewById(R.id.saved_lv);
        list.setAdapter(adapter);
        // lets the pull-to-refresh layout tell a pull from a scroll of the list
        list.setNestedScrollingEnabled(true);
        // The activity must implement OnSavedItemClickListener, or view creation fails with a
        // ClassCastException.
        final OnSavedItemClickListener listener = (OnSavedItemClickListener) getActivity();
        list.setOnItemClickListener((parent, view, position, id) -> listener.onSavedItemClick(adapter.getItem(position)));
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            listener.onSavedItemLongClick(adapter.getItem(position));
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        });
        root.findViewById(R.id.filter_btn).setOnClickListener(
                v -> ((SavedItemFragmentListener) getActivity()).onFilterClick());
        update(true);
        return root;
    }

    @Override
    public void update(boolean reload) {
        // The reload flag is not read: every call after the view exists runs load again and
        // replaces all rows.
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(load());
        }
    }
}

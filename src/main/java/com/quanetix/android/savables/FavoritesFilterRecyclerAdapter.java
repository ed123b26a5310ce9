package com.quanetix.android.savables;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanetix.android.SavedItemActivity;

import java.util.List;
import java.util.Objects;

/** The choices of a filter overlay; a tap hands the choice to SavedItemActivity.handleFilterSelection. */
public class FavoritesFilterRecyclerAdapter extends RecyclerView.Adapter<FavoritesFilterRecyclerAdapter.Holder> {

    // tagged with the tag "" keeps every tagged favorite
    public enum FilterType {
        all, records, searches, tagged
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    private final SavedItemActivity activity;
    // each {filter, tag, label}
    private final List<Object[]> choices;
    private final Object active;
    private final String activeTag;

    FavoritesFilterRecyclerAdapter(SavedItemActivity activity, List<Object[]> choices, Object active, String activeTag) {
        this.activity = activity;
        this.choices = choices;
        this.active = active;
        this.activeTag = activeTag;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Object[] choice = choices.get(position);
        CheckedTextView view = (CheckedTextView) holder.itemView;
        view.setText((String) choice[2]);
        view.setChecked(Objects.equals(choice[0], active) && Objects.equals(choice[1], activeTag));
        view.setOnClickListener(v -> activity.handleFilterSelection(choice[0], (String) choice[1]));
    }

    @Override
    public int getItemCount() {
        return choices.size();
    }
}

package com.quanetix.android.savables;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanetix.android.R;
import com.quanetix.android.SavedItemActivity;
import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.savables.FavoritesFilterRecyclerAdapter.FilterType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The overlay that chooses the favorites filter: a filter type or a tag. */
public class FavoritesOnlyFilterFragment extends Fragment {

    public static FavoritesOnlyFilterFragment newInstance(FilterType filter, String tag) {
        return withArgs(new FavoritesOnlyFilterFragment(), filter, tag);
    }

    static <F extends Fragment> F withArgs(F fragment, Serializable filter, String tag) {
        Bundle args = new Bundle();
        args.putSerializable("filter", filter);
        args.putString("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    // each {filter, tag, label}
    protected List<Object[]> getChoices() {
        List<Object[]> choices = new ArrayList<>();
        String[] labels = getResources().getStringArray(R.array.favorites_filters);
        for (int i = 0; i < labels.length; i++)
            choices.add(new Object[]{FilterType.values()[i], "", labels[i]});
        for (String tag : FavoritesDB.getInstance(getContext()).getAllTags())
            choices.add(new Object[]{FilterType.tagged, tag, tag});
        return choices;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        RecyclerView view = new RecyclerView(getContext());
        view.setBackgroundColor(Color.WHITE);
        view.setLayoutManager(new LinearLayoutManager(getContext()));
        view.setAdapter(new FavoritesFilterRecyclerAdapter((SavedItemActivity) getActivity(), getChoices(),
                getArguments().getSerializable("filter"), getArguments().getString("tag")));
        return view;
    }
}

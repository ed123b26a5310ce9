package com.quanetix.android.savables;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanetix.android.R;
import com.quanetix.android.record.FavMedRecord;
import com.quanetix.android.record.FavoritesDB;

import java.util.List;

/** The records viewed, newest first. They have no filter. */
public class RecentsOnlyFragment extends SavedItemListFragment {

    public static RecentsOnlyFragment newInstance() {
        return new RecentsOnlyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View root = super.onCreateView(inflater, container, state);
        root.findViewById(R.id.filter_btn).setVisibility(View.GONE);
        // recent items have nothing to sync, so the list offers no pull
        requireActivity().findViewById(R.id.swipe_layout).setEnabled(false);
        return root;
    }

    @Override
    protected List<FavMedRecord> load() {
        return FavoritesDB.getInstance(getContext()).getRecents();
    }
}

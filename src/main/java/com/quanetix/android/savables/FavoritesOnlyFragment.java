package com.quanetix.android.savables;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quanetix.android.R;
import com.quanetix.android.SavedItemActivity;
import com.quanetix.android.UBActivity;
import com.quanetix.android.record.FavMedRecord;
import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.savables.FavoritesFilterRecyclerAdapter.FilterType;
import com.quanetix.android.utility.PropsLoader;

import java.util.ArrayList;
import java.util.List;

/** The favorites, pinned first, narrowed by the filter and by the search box. */
public class FavoritesOnlyFragment extends SavedItemListFragment {

    private FilterType filterType = FilterType.all;
    private String tag = "", searchString = "";

    public static FavoritesOnlyFragment newInstance() {
        return new FavoritesOnlyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        filterType = PropsLoader.getProperties(getContext()).getFavoritesStickyFilter();
        View root = super.onCreateView(inflater, container, state);
        EditText search = root.findViewById(R.id.saved_search_et);
        search.setVisibility(View.VISIBLE);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ((SavedItemFragmentListener) getActivity()).onSearched(s.toString());
            }
        });
        return root;
    }

    // applies a filter and keeps its type as the sticky filter
    public void setFilterType(FilterType filterType, String tag) {
        this.filterType = filterType;
        this.tag = tag;
        PropsLoader.getProperties(getContext()).setFavoritesStickyFilter(filterType);
        update(false);
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString.toLowerCase();
        update(false);
    }

    @Override
    protected List<FavMedRecord> load() {
        FavoritesDB db = FavoritesDB.getInstance(getContext());
        List<FavMedRecord> list = new ArrayList<>();
        for (FavMedRecord fmr : db.getFavorites()) {
            List<String> tags = db.getTagsForSavable(fmr.getSavable());
            boolean keep = filterType == FilterType.records ? fmr.getRecord() != null
                    : filterType == FilterType.searches ? fmr.getMedlineSavable() != null
                    : filterType != FilterType.tagged || (tag.isEmpty() ? !tags.isEmpty() : tags.contains(tag));
            if (keep && fmr.getTitle().toLowerCase().contains(searchString))
                list.add(fmr);
        }
        return list;
    }

    @Override
    protected void bindRow(View row, final SavedItem item) {
        super.bindRow(row, item);
        View remove = row.findViewById(R.id.saved_remove);
        remove.setVisibility(View.VISIBLE);
        remove.setOnClickListener(v -> SavedItemActivity.getFavPopupDialogHandler((UBActivity) getActivity(), this)
                .obtainMessage(0, item).sendToTarget());
    }
}

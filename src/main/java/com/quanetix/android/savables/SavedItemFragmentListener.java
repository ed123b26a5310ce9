package com.quanetix.android.savables;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** What a saved-item list asks of its activity. */
public interface SavedItemFragmentListener extends SwipeRefreshLayout.OnRefreshListener {

    void onFilterClick();

    void onSearched(String searchString);

    void onRefreshed();
}

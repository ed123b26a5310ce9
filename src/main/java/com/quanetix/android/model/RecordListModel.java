package com.quanetix.android.model;

import android.content.Context;
import android.os.Parcelable;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** A list of records, shown by title. */
public class RecordListModel extends ArrayAdapter<Parcelable> {

    public RecordListModel(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    public void setRecs(ArrayList<Parcelable> records) {
        clear();
        addAll(records);
    }
}

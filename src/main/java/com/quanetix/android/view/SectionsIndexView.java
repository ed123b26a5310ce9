package com.quanetix.android.view;

import android.os.Handler;
import android.widget.ListView;

import com.quanetix.android.UBActivity;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.model.SectionsIndexAdapter;

/** The sections of a record; a tap sends "page"+id, with arg1 1 to close the dialog, to handler. */
public class SectionsIndexView extends ListView {

    private final SectionsIndexAdapter adapter;

    public SectionsIndexView(UBActivity activity, SectionsIndexAdapter adapter, final Handler handler,
            ContentCategory cat, Handler newRecordHandler) {
        super(activity);
        this.adapter = adapter;
        setAdapter(adapter);
        setOnItemClickListener((parent, view, position, id) ->
                handler.obtainMessage(0, 1, 0, "page" + adapter.getItem(position).id).sendToTarget());
    }

    // marks the row of the section with that id
    public void updateView(String id) {
        adapter.setSelectedId(Integer.parseInt(id));
    }
}

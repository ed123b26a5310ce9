package com.quanetix.android;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quanetix.android.record.Record;

/** Tab mode: the index beside a RecordFrag that shows the record extra and each leaf tapped. */
public class IndexAndRecActivity extends IndexActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Record record = getIntent().getParcelableExtra(IntentExtraField.record.name());
        if (record != null && savedInstanceState == null)
            openRecord(record);
    }

    @Override
    protected View contentView(ListView list) {
        LinearLayout layout = new LinearLayout(this);
        layout.addView(list, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        FrameLayout recordPane = new FrameLayout(this);
        recordPane.setId(R.id.record_container);
        layout.addView(recordPane, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2));
        return layout;
    }

    @Override
    protected void openRecord(Record record) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.record_container, RecordActivity.newRecordFrag(record)).commit();
    }
}

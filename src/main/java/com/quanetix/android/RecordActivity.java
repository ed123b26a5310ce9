package com.quanetix.android;

import android.os.Bundle;
import android.view.ActionMode;

import com.quanetix.android.record.Record;
import com.quanetix.android.record.RecordFrag;

/** Shows the record extra in a RecordFrag. */
public class RecordActivity extends UBActivity {

    protected RecordFrag recordFrag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Record record = getIntent().getParcelableExtra(IntentExtraField.record.name());
        setTitle(record.getTitle());
        if (savedInstanceState == null) {
            recordFrag = newRecordFrag(record);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, recordFrag).commit();
        } else
            recordFrag = (RecordFrag) getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static RecordFrag newRecordFrag(Record record) {
        RecordFrag frag = RecordFrag.newInstance();
        Bundle args = new Bundle();
        args.putParcelable(RecordFrag.PARAM_RECORD, record);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        recordFrag.actionModeStarted(this, mode);
    }
}

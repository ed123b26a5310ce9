/*
 * Adds Sections and Related buttons to a RecordView. A click packs the record's sections or
 * crosslinks into a Bundle under the matching BundleKey and sends it to dataLoadedHandler.
 * refreshActionBar, which the base class calls after each record load and each change of find
 * state, also updates both buttons. Sections is enabled only for an IndexRecord whose sections are
 * not null; Related is enabled only when the crosslinks list is not empty.
 */
package com.quanetix.android.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quanetix.android.R;
import com.quanetix.android.UBActivity;
import com.quanetix.android.record.IndexRecord;
import com.quanetix.android.record.IndexRecordSection;

/** A RecordView with Sections and Related buttons, each enabled only when the record has any. */
public class RecordViewTablet extends RecordView {

    private final Button sectionsButton, relatedButton;

    public RecordViewTablet(UBActivity activity, LinearLayout layout, Handler navHandler, Handler dataLoadedHandler,
            Handler updateActionBarHandler, Handler updateNotesHandler, Handler updateSectionsIndexHandler,
            Handler newRecordHandler, Handler ftsHandler, Handler displayGlimpseHandler, Handler medlSearchHandler) {
        super(activity, layout, navHandler, dataLoadedHandler, updateActionBarHandler, updateNotesHandler,
                updateSectionsIndexHandler, newRecordHandler, ftsHandler, displayGlimpseHandler, medlSearchHandler);
        // The buttons are assigned after the base constructor returns. The base constructor never
        // calls refreshActionBar, so the override never meets null buttons.
        sectionsButton = layout.findViewById(R.id.sections_btn);
        relatedButton = layout.findViewById(R.id.related_btn);
        sectionsButton.setOnClickListener(v -> {
            Bundle data = new Bundle();
            data.putParcelable(BundleKey.SECTIONS_ARRAY.name(), getSections());
            send(data);
        });
        relatedButton.setOnClickListener(v -> {
            Bundle data = new Bundle();
            data.putParcelableArrayList(BundleKey.CROSSLINKS_ARRAY.name(), record.getCrosslinks(activity));
            send(data);
        });
        // No record is set yet, so both buttons start out disabled. This call also sends one empty
        // message to updateActionBarHandler.
        refreshActionBar();
    }

    private IndexRecordSection getSections() {
        // Records that are not IndexRecords have no sections here and yield null, which disables
        // the Sections button.
        return record instanceof IndexRecord ? ((IndexRecord) record).getSections(activity) : null;
    }

    private void send(Bundle data) {
        // Both buttons send a message with what 0, so the receiver can only tell them apart by the
        // Bundle key.
        Message msg = dataLoadedHandler.obtainMessage();
        msg.setData(data);
        msg.sendToTarget();
    }

    @Override
    public void refreshActionBar() {
        super.refreshActionBar();
        sectionsButton.setEnabled(record != null && getSections() != null);
        // Crosslinks are loaded again on every refresh, and again on each Related click.
        relatedButton.setEnabled(record != null && !record.getCrosslinks(activity).isEmpty());
    }
}

package com.quanetix.android.medline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quanetix.android.R;
import com.quanetix.android.record.FavMedRecord;
import com.quanetix.android.record.FavoritesDB;

import java.util.ArrayList;
import java.util.List;

/** Chooses the tags of a favorite: every tag in use, those it has checked, and a new one. */
public class TagDialogView extends LinearLayout {

    private final FavMedRecord fmr;
    private final List<CheckBox> boxes = new ArrayList<>();
    private final EditText newTag;

    public TagDialogView(Context context, FavMedRecord fmr) {
        super(context);
        this.fmr = fmr;
        setOrientation(VERTICAL);
        FavoritesDB db = FavoritesDB.getInstance(context);
        List<String> has = db.getTagsForSavable(fmr.getSavable());
        for (String tag : db.getAllTags()) {
            CheckBox box = new CheckBox(context);
            box.setText(tag);
            box.setChecked(has.contains(tag));
            boxes.add(box);
            addView(box);
        }
        newTag = new EditText(context);
        newTag.setHint(R.string.new_tag);
        addView(newTag);
    }

    // saves the checked tags and the new one, then sends handler a message
    public void show(final Activity activity, final Handler handler) {
        new AlertDialog.Builder(activity).setTitle(fmr.getTitle()).setView(this)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    List<String> tags = new ArrayList<>();
                    for (CheckBox box : boxes)
                        if (box.isChecked())
                            tags.add(box.getText().toString());
                    String tag = newTag.getText().toString().trim().replace(",", " ");
                    if (!tag.isEmpty() && !tags.contains(tag))
                        tags.add(tag);
                    FavoritesDB.getInstance(activity).setTags(fmr.getSavable(), tags);
                    handler.sendEmptyMessage(0);
                })
                .setNegativeButton(R.string.no, null).show();
    }
}

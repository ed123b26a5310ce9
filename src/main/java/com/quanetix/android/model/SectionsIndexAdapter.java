package com.quanetix.android.model;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.record.IndexRecordSection;

import java.util.ArrayList;

/** Rows of the sections index, indented and sized by level as the category's styles say. */
public class SectionsIndexAdapter extends ArrayAdapter<IndexRecordSection> {

    private final ContentCategory cat;
    private int selectedId = -1;

    public SectionsIndexAdapter(Context context, ArrayList<IndexRecordSection> sections, ContentCategory cat) {
        super(context, android.R.layout.simple_list_item_1, sections);
        this.cat = cat;
    }

    public void setSelectedId(int id) {
        selectedId = id;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        TextView text = (TextView) super.getView(position, row, parent);
        IndexRecordSection sec = getItem(position);
        int level = Math.min(sec.level, cat.levelIndents.length - 1);
        text.setPadding(cat.levelIndents[level] + 16, text.getPaddingTop(), 16, text.getPaddingBottom());
        text.setTextSize(cat.levelTextSizes[level]);
        text.setBackgroundColor(sec.id == selectedId ? Color.LTGRAY : Color.TRANSPARENT);
        return text;
    }
}

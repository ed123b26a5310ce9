package com.quanetix.android.record;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** A section of a record, with its subsections. Its html anchor is id="page<id>". */
public class IndexRecordSection implements Parcelable {

    public final int id, level;
    public final String title;
    public final ArrayList<IndexRecordSection> children = new ArrayList<>();

    public IndexRecordSection(int id, int level, String title) {
        this.id = id;
        this.level = level;
        this.title = title;
    }

    // every section below this one, depth first
    public ArrayList<IndexRecordSection> flatten() {
        ArrayList<IndexRecordSection> list = new ArrayList<>();
        for (IndexRecordSection child : children) {
            list.add(child);
            list.addAll(child.flatten());
        }
        return list;
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(level);
        dest.writeString(title);
        dest.writeTypedList(children);
    }

    public static final Creator<IndexRecordSection> CREATOR = new Creator<IndexRecordSection>() {
        @Override
        public IndexRecordSection createFromParcel(Parcel source) {
            IndexRecordSection sec = new IndexRecordSection(source.readInt(), source.readInt(), source.readString());
            source.readTypedList(sec.children, CREATOR);
            return sec;
        }

        @Override
        public IndexRecordSection[] newArray(int size) {
            return new IndexRecordSection[size];
        }
    };
}

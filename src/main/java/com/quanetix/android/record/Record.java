package com.quanetix.android.record;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.ContentCategory;

import java.util.ArrayList;
import java.util.Date;

/** A record of a content category. Type 2 is an exam and type 3 a journal. */
public abstract class Record implements Savable, Parcelable {

    protected final RecordUrl url;
    protected ContentCategory category;
    protected String title;
    protected long time;
    protected String searchString = null;
    protected String anchor = "";

    protected Record(RecordUrl url, ContentCategory category) {
        this.url = url;
        this.category = category;
    }

    public static Record createRecord(int type, RecordUrl url, ContentCategory category, String title, long time) {
        Record record = type == 3 ? new Journal(url, category) : new IndexRecord(url, category);
        record.title = title;
        record.time = time;
        return record;
    }

    // the category is found by the record's code when null; null when no category holds the record
    public static Record createRecord(Context context, String url, ContentCategory category, String title) {
        RecordUrl recUrl = new RecordUrl(url);
        StringBuilder found = new StringBuilder();
        ContentCategory holder = CategoriesDB.getCategoriesDB(context).getCategoryByRecCode(context, recUrl.getCode(), found);
        if (category == null)
            category = holder;
        if (category == null)
            return null;
        return createRecord(getRecordType(context, recUrl.getCode(), 0), recUrl, category,
                title != null ? title : found.toString(), new Date().getTime());
    }

    public static int getRecordType(Context context, int code, int ifMissing) {
        for (ContentCategory cat : CategoriesDB.getCategoriesDB(context).getCategories()) {
            String type = query(context, cat, "SELECT type FROM records WHERE code = ?", code);
            if (type != null)
                return Integer.parseInt(type);
        }
        return ifMissing;
    }

    // the first column of the first row, null when there is none
    private static String query(Context context, ContentCategory cat, String sql, int code) {
        SQLiteDatabase db = cat.openDB(context);
        try (Cursor c = db.rawQuery(sql, new String[]{"" + code})) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    public int getType(Context context) {
        return getRecordType(context, getCode(), -1);
    }

    public ContentCategory getCategory(Context context) {
        if (category == null)
            category = CategoriesDB.getCategoriesDB(context).getCategoryByRecCode(context, getCode(), new StringBuilder());
        return category;
    }

    public String getHtml(Context context) {
        String html = query(context, getCategory(context), "SELECT html FROM records WHERE code = ?", getCode());
        return html == null ? "" : html;
    }

    // the records this one links to as related
    public ArrayList<Parcelable> getCrosslinks(Context context) {
        ArrayList<Parcelable> links = new ArrayList<>();
        SQLiteDatabase db = getCategory(context).openDB(context);
        try (Cursor c = db.rawQuery("SELECT target FROM crosslinks WHERE code = ?", new String[]{"" + getCode()})) {
            while (c.moveToNext())
                links.add(createRecord(context, c.getString(0), null, null));
        } finally {
            db.close();
        }
        return links;
    }

    public int getCode() {
        return url.getCode();
    }

    @Override
    public String getSavableUrl() {
        return "" + getCode();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this instanceof Journal ? 3 : 1);
        dest.writeString(getCode() + url.getSection());
        dest.writeInt(category == null ? 0 : category.getCatCode());
        dest.writeString(title);
        dest.writeLong(time);
        dest.writeString(searchString);
        dest.writeString(anchor);
    }

    public static final Creator<Record> CREATOR = new Creator<Record>() {
        @Override
        public Record createFromParcel(Parcel source) {
            int type = source.readInt();
            RecordUrl url = new RecordUrl(source.readString());
            int catCode = source.readInt();
            Record record = createRecord(type, url, catCode == 0 ? null : new ContentCategory(catCode),
                    source.readString(), source.readLong());
            record.searchString = source.readString();
            record.setAnchor(source.readString());
            return record;
        }

        @Override
        public Record[] newArray(int size) {
            return new Record[size];
        }
    };
}

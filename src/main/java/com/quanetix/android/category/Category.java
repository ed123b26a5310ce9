package com.quanetix.android.category;

import android.os.Parcel;
import android.os.Parcelable;

/** A source of content: an installed content category, or Medline (code -1). */
public abstract class Category implements Parcelable {

    protected final int catCode;

    protected Category(int catCode) {
        this.catCode = catCode;
    }

    public int getCatCode() {
        return catCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(catCode);
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            int code = source.readInt();
            return code == MedlineCategory.CODE ? new MedlineCategory(source) : new ContentCategory(code);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}

package com.quanetix.android.category;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

/** The installed content categories: one for each SQL file in assets/categories. */
public class CategoriesDB {

    private static CategoriesDB instance = null;

    private final ArrayList<ContentCategory> categories = new ArrayList<>();

    private CategoriesDB(Context context) {
        try {
            for (String file : context.getAssets().list("categories"))
                categories.add(new ContentCategory(Integer.parseInt(file.replace(".sql", ""))));
        } catch (IOException e) {
            Log.e("UB_Categories", "" + e);
        }
    }

    public static synchronized CategoriesDB getCategoriesDB(Context context) {
        if (instance == null)
            instance = new CategoriesDB(context);
        return instance;
    }

    public ArrayList<ContentCategory> getCategories() {
        return categories;
    }

    // null when the category is not installed
    public ContentCategory getCategory(Context context, int catCode) {
        for (ContentCategory cat : categories)
            if (cat.getCatCode() == catCode)
                return cat;
        return null;
    }

    // the category holding the record, with the record's title appended to title; null when none
    public ContentCategory getCategoryByRecCode(Context context, int recCode, StringBuilder title) {
        for (ContentCategory cat : categories) {
            SQLiteDatabase db = cat.openDB(context);
            try (Cursor c = db.rawQuery("SELECT title FROM records WHERE code = ?", new String[]{"" + recCode})) {
                if (c.moveToFirst()) {
                    title.append(c.getString(0));
                    return cat;
                }
            } finally {
                db.close();
            }
        }
        return null;
    }
}

package com.quanetix.android.category;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Scanner;

/**
 * An installed category: one SQLite file, created once when it is missing from the schema in
 * assets/category_schema.sql and the category's SQL in assets/categories.
 */
public class ContentCategory extends Category {

    // indent in pixels and text size in sp of the sections index, per section level
    public int[] levelIndents;
    public float[] levelTextSizes;

    public ContentCategory(int catCode) {
        super(catCode);
    }

    public String getSQLStyleDBPath(Context context) {
        File file = context.getDatabasePath("cat" + catCode + ".db");
        if (!file.exists())
            install(context, file);
        return file.getPath();
    }

    private void install(Context context, File file) {
        file.getParentFile().mkdirs();
        File tmp = new File(file.getPath() + ".tmp");
        tmp.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(tmp, null);
        try (InputStream schema = context.getAssets().open("category_schema.sql");
             InputStream content = context.getAssets().open("categories/" + catCode + ".sql")) {
            Scanner sql = new Scanner(new SequenceInputStream(schema, content), "UTF-8").useDelimiter(";\\s*\n");
            while (sql.hasNext())
                db.execSQL(sql.next());
            db.close();
            tmp.renameTo(file);
        } catch (IOException e) {
            db.close();
            Log.e("UB_Category", "cannot install category " + catCode + ": " + e);
        }
    }

    public SQLiteDatabase openDB(Context context) {
        return SQLiteDatabase.openDatabase(getSQLStyleDBPath(context), null, SQLiteDatabase.OPEN_READONLY);
    }

    // a value of the category's props table, null when it has none
    public String getProperty(Context context, String name) {
        SQLiteDatabase db = openDB(context);
        try {
            return DatabaseUtils.stringForQuery(db, "SELECT value FROM props WHERE name = ?", new String[]{name});
        } catch (SQLiteDoneException e) {
            return null;
        } finally {
            db.close();
        }
    }

    public void initSectionsIndexLevelStyles() {
        levelIndents = new int[]{0, 16, 48, 80, 112};
        levelTextSizes = new float[]{20, 18, 16, 15, 14};
    }
}

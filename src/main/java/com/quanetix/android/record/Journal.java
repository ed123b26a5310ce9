package com.quanetix.android.record;

import com.quanetix.android.category.ContentCategory;

import java.util.Date;

/** A journal record, whose links open its articles. */
public class Journal extends Record {

    public Journal(RecordUrl url, ContentCategory category) {
        super(url, category);
    }

    public Record getArticle(String toc) {
        return createRecord(1, new RecordUrl(toc), category, null, new Date().getTime());
    }
}

package com.quanetix.android.medline;

import com.quanetix.android.category.MedlineCategory;
import com.quanetix.android.record.Savable;

/** A savable served by Medline. */
public interface MedlineDBSavable extends Savable {

    // the page that shows it
    String getMedlineUrl(MedlineCategory cat);
}

package com.quanetix.android.record;

import com.quanetix.android.medline.MedlineDBSavable;
import com.quanetix.android.savables.SavedItem;

/** A saved item standing for a favorite or recent record, or a Medline savable. */
public class FavMedRecord implements SavedItem {

    private final Savable savable;

    public FavMedRecord(Savable savable) {
        this.savable = savable;
    }

    public Record getRecord() {
        return savable instanceof Record ? (Record) savable : null;
    }

    public MedlineDBSavable getMedlineSavable() {
        return savable instanceof MedlineDBSavable ? (MedlineDBSavable) savable : null;
    }

    public Savable getSavable() {
        return savable;
    }

    @Override
    public String getTitle() {
        return savable.getTitle();
    }

    public void setAnchor(String anchor) {
        if (getRecord() != null)
            getRecord().setAnchor(anchor);
    }
}

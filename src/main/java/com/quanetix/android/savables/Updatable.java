package com.quanetix.android.savables;

public interface Updatable {

    // reloads the list
    void update(boolean reload);
}

package com.quanetix.android.glimpse;

/** Glimpse search is not part of this build; RecordFrag only holds a null reference to it. */
public class GlimpseSearcher {
}

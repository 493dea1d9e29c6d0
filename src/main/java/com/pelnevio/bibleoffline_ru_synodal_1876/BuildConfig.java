package com.pelnevio.bibleoffline_ru_synodal_1876;

/** Build constants that the code reads. */
public final class BuildConfig {
    public static final String FLAVOR = "ru_synodal_1876";
}

package com.pelnevio.bibleoffline_pt_ra.android.resources

/** The short label of a list row (book abbreviation, hymn number) and its text colour. */
class BookItem(val label: String, val color: Int)

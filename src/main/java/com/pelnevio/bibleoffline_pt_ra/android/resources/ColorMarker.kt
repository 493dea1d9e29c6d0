package com.pelnevio.bibleoffline_pt_ra.android.resources

/**
 * One entry of the bookmark screen's list chooser: its label, its colour and, for a custom marker,
 * its hex code (empty for bookmarks and the seven built-in colours).
 */
class ColorMarker(val name: String?, val color: Int, val colorCode: String)

package com.pelnevio.bibleoffline_pt_ra.android.resources

/**
 * One row of the bookmark list: the verse's location ("Book c:v"), its text, the marker's label
 * and colour, the 0-based book index, chapter and verse, and its kind ("bookmark" or "cores").
 */
class BookmarkItem(
    val location: String?,
    val text: String?,
    val label: String?,
    val book: Int,
    val chapter: Int?,
    val verse: Int?,
    val color: Int,
    val kind: String?
)

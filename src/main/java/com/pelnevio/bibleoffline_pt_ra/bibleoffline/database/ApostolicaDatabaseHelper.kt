/*
 * Reuses every step of BibleDatabaseHelper and only swaps the name, which is used for both the
 * gzip asset and the database file.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.database

import android.content.Context

/** The Apostolica version: the same tables as the Bible, in its own asset. */
class ApostolicaDatabaseHelper(context: Context?) : BibleDatabaseHelper(context, DB_NAME) {
    companion object {
        private const val DB_NAME = "apostolica.db"
    }
}

/*
 * Reads the whole string array on every call and filters it, so the cost grows with the array, not
 * with the chapter asked for.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources

import android.content.Context
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * Section titles for the versions whose database has no "titulos" table. Each entry of R.array.titulos_secoes is
 * "book@chapter@verse@title[@text]"; [build] returns the entries of one chapter, [key] being its "book@chapter@"
 * prefix, that hold a title after their [keyFields] key fields.
 */
object BibleLinkBuilder {
    fun build(context: Context, key: String, keyFields: String): List<String> =
        context.resources.getStringArray(R.array.titulos_secoes)
            .filter { it.startsWith(key) && it.split("@").size > keyFields.toInt() }
}

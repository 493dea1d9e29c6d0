/*
 * Tab title string resources, indexed by pager position: numbers, then titles.
 */
package com.pelnevio.hinario.tabs

import com.pelnevio.bibleoffline_ru_synodal_1876.R

object TabTitles {

    val titleResIds = arrayOf(R.string.hinos_numeros, R.string.hinos_titulos)
}

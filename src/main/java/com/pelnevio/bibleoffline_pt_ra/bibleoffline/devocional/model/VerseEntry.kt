package com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional.model

/** The verse of the day of one day of the year (julian): book code, chapter and verse. */
class VerseEntry(val julian: Int, val livro: String?, val cap: Int?, val ver: String?)

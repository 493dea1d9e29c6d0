package com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional.model

/** Remote Config "verseday": index-aligned lists of dates ("yyyy-MM-dd") and the verse of each. */
class VerseDayData(
    val verseday_date: List<String> = emptyList(),
    val verseday_livro: List<String> = emptyList(),
    val verseday_cap: List<Int> = emptyList(),
    val verseday_ver: List<String> = emptyList()
)

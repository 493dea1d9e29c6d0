package com.pelnevio.bibleoffline_pt_ra.bibleoffline.devotional.model

/** A devotional card: its text, its link and its kind (tipo names the card's image). */
class Highlight(var comment: String? = null, var link: String? = null, var tipo: String? = null)

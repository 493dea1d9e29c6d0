package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.model

import android.content.res.TypedArray

/** A missed day of a reading plan: its date and label, its done-flag pref key, and its 0-based day. */
class DayItem(
    val dateText: String?,
    val dayLabel: String?,
    val checkBoxId: String?,
    val planKey: String?,
    val dayArray: TypedArray?,
    val dia_plano: Int
)

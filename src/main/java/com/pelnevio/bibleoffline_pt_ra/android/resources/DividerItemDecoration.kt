package com.pelnevio.bibleoffline_pt_ra.android.resources

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration as RecyclerDivider

/** A line between the rows of a vertical list. */
class DividerItemDecoration(context: Context) : RecyclerDivider(context, VERTICAL)

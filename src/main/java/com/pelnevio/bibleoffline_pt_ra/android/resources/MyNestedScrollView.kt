package com.pelnevio.bibleoffline_pt_ra.android.resources

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

/** The scrolling page of the plans hub. */
class MyNestedScrollView(context: Context, attrs: AttributeSet?) : NestedScrollView(context, attrs)

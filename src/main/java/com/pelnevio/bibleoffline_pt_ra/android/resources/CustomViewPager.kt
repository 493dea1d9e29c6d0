package com.pelnevio.bibleoffline_pt_ra.android.resources

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/** The plans hub's pager. */
class CustomViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs)

package com.pelnevio.bibleoffline_pt_ra.bibleoffline.moremenu

import android.content.Context

import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Returns a fixed -1 (SNAP_TO_START) from getVerticalSnapPreference(), whatever the target position.
 */
class MoreMenuSmoothScroller internal constructor(context: Context) : LinearSmoothScroller(context) {
    override fun getVerticalSnapPreference(): Int {
        return SNAP_TO_START
    }
}

/*
 * Overrides two LinearSmoothScroller hooks: where the target row ends up and how long each scroll
 * step takes.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

/** Scrolls a list to its target row, brought to the top, in about [duration] ms whatever the distance. */
class PositionScroller(private val duration: Int, context: Context?) : LinearSmoothScroller(context) {
    override fun getVerticalSnapPreference(): Int = SNAP_TO_START

    /**
     * Ignores dx, so every distance gets the same time.
     */
    override fun calculateTimeForScrolling(dx: Int): Int = duration
}

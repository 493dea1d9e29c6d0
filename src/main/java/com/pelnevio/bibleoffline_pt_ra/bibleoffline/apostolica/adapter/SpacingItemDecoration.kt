/*
 * Reads a dimension once, converted to whole pixels, and puts that space on all four sides of
 * every item.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.adapter

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

/** The same space, a dimension resource, around every item of a grid. */
class SpacingItemDecoration(context: Context, @DimenRes spacingId: Int) : RecyclerView.ItemDecoration() {
    private val spacing = context.resources.getDimensionPixelSize(spacingId)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Neighbours each add their own margin, so 8px gives 16px between items and 8px at the
        // grid's edges.
        outRect.set(spacing, spacing, spacing, spacing)
    }
}

package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Overrides getVerticalSnapPreference so every call returns SNAP_TO_START, independent of the texto passed in.
 */
class NewPlanoTextoLayoutManager(texto: NewPlanoTexto) : LinearSmoothScroller(texto) {
    override fun getVerticalSnapPreference(): Int {
        return LinearSmoothScroller.SNAP_TO_START
    }
}

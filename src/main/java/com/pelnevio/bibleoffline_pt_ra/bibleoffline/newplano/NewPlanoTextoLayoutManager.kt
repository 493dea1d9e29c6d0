package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Overrides getVerticalSnapPreference so every call returns -1 (snap to start), independent of the texto passed in.
 */
class NewPlanoTextoLayoutManager(texto: NewPlanoTexto) : LinearSmoothScroller(texto) {
    override fun getVerticalSnapPreference(): Int {
        return -1
    }
}

/*
 * Declares the one callback that MarkerSpinnerAdapter fires when a drop-down row is tapped.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter

import android.view.View
import android.widget.AdapterView

/** Told when the user picks a row of MarkerSpinnerAdapter's drop-down list. */
interface MarkerSelectionListener {
    fun onSpinnerItemSelected(parent: AdapterView<*>, itemView: View, position: Int, id: Long)
}

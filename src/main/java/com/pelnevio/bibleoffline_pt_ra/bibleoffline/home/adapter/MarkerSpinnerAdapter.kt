/*
 * Extends ArrayAdapter over the same markers list, so positions match; the inflated layout and its
 * TextView id come from the caller. The closed view and the drop-down rows both go through bind
 * and differ only in the rule for the text colour.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import com.pelnevio.bibleoffline_pt_ra.android.resources.ColorMarker

/**
 * The rows of the bookmark screen's list chooser: each marker's name beside a square of its
 * colour, in white on the action bar (the closed spinner) and in the drop-down of the dark colour
 * modes 1 and 15. A tap on a drop-down row is handed to [listener] with the drop-down list as parent, so the
 * listener can close it; [withColor] false leaves the colour square out.
 */
class MarkerSpinnerAdapter(
    context: Context,
    private val layout: Int,
    private val textId: Int,
    private val markers: ArrayList<ColorMarker>,
    private val listener: MarkerSelectionListener,
    private val mode: Int,
    private val withColor: Boolean
) : ArrayAdapter<ColorMarker>(context, layout, textId, markers) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        bind(super.getView(position, convertView, parent), position, true)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Mode 1 or 15 gives white drop-down text; any other mode gives black.
        val row = bind(super.getDropDownView(position, convertView, parent), position, mode == 1 || mode == 15)
        // The listener is set on every bind because rows are reused with new positions; parent
        // must be an AdapterView for the cast to succeed.
        row.setOnClickListener {
            listener.onSpinnerItemSelected(parent as AdapterView<*>, it, position, getItemId(position))
        }
        return row
    }

    private fun bind(row: View, position: Int, whiteText: Boolean): View {
        val marker = markers[position]
        val text = row.findViewById<TextView>(textId)
        text.text = marker.name
        text.setTextColor(if (whiteText) Color.WHITE else Color.BLACK)
        val square = if (withColor) GradientDrawable().apply {
            setColor(marker.color)
            setStroke(1, Color.GRAY)
            // The square is 40 by 40 pixels with a 1 pixel grey border.
            setSize(40, 40)
        } else null
        // Passing null clears any square that a reused row may carry.
        text.setCompoundDrawablesWithIntrinsicBounds(square, null, null, null)
        return row
    }
}

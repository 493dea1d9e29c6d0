/*
 * Supplies the rows of a share picker by taking the framework's select-dialog row for each label
 * and adding an icon, taken by the same index from a parallel array, before its text.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/** The rows of the share picker: each option's label with its icon before it. */
class ShareOptionsAdapter(context: Context, options: Array<String>, private val icons: Array<Int>) :
    ArrayAdapter<String>(context, android.R.layout.select_dialog_item, android.R.id.text1, options) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val text = view.findViewById<TextView>(android.R.id.text1)
        // icons[position] must be a drawable resource id for options[position], so icons needs at
        // least as many entries as options.
        text.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0)
        // Converts 12dp to pixels; at a density of 2.0 the gap between icon and label is 24px.
        text.compoundDrawablePadding = (12 * context.resources.displayMetrics.density).toInt()
        return view
    }
}

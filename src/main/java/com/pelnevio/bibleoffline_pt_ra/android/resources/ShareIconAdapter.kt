package com.pelnevio.bibleoffline_pt_ra.android.resources

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/** The rows of a share dialog: each label with its icon on its left. */
class ShareIconAdapter(activity: Activity?, items: Array<String>, private val icons: Array<Int>) :
    ArrayAdapter<String>(activity!!, android.R.layout.select_dialog_item, android.R.id.text1, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as TextView
        view.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0)
        view.compoundDrawablePadding = (12 * context.resources.displayMetrics.density).toInt()
        return view
    }
}

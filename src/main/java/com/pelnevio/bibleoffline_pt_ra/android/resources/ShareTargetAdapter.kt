/*
 * Builds the rows of a custom share chooser from a custom layout. Each row's icon and label are
 * resolved through the package manager from the ResolveInfo at that position.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources

import android.content.Context
import android.content.pm.ResolveInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/** Rows of an own share chooser: each item is a ResolveInfo, shown with its icon and label. */
class ShareTargetAdapter(context: Context, private val layout: Int, targets: Array<out Any>) :
    ArrayAdapter<Any>(context, layout, targets) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses a recycled row when the list offers one and inflates the given layout only
        // otherwise. The layout must contain shareTargetIcon and shareTargetLabel.
        val view = convertView ?: LayoutInflater.from(context).inflate(layout, parent, false)
        // The array is typed Any, but every element must be a ResolveInfo or this cast throws.
        val info = getItem(position) as ResolveInfo
        val pm = context.packageManager
        // The icon and label are loaded again through the package manager each time a row is
        // bound.
        view.findViewById<ImageView>(R.id.shareTargetIcon).setImageDrawable(info.loadIcon(pm))
        view.findViewById<TextView>(R.id.shareTargetLabel).text = info.loadLabel(pm)
        return view
    }
}

/*
 * Turns a list of MainMenuNote into a RecyclerView menu, one inflated salmain_item row per note
 * with a tinted icon and a title. onCreateViewHolder only inflates the row. onBindViewHolder looks
 * up the note by position, hooks the row layout's click to clickListener with that note and
 * position, and then hands the note to MainMenuViewHolder.bind to fill the views.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.model.MainMenuNote
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_ru_synodal_1876.R

class MainMenuAdapter(private val notes: List<MainMenuNote>, private val context: Context,
                      val clickListener: (MainMenuNote, Int) -> Unit) : RecyclerView.Adapter<MainMenuAdapter.MainMenuViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainMenuViewHolder {
        val layoutId = R.layout.salmain_item
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(layoutId, parent, false)
        return MainMenuViewHolder(view)
    }

    override fun onBindViewHolder(holder: MainMenuViewHolder, position: Int) {

        val note = notes[position]
        // The listener is set again on every bind, so a recycled row reports the note it shows now
        // rather than the one it showed before.
        holder.itemView.findViewById<LinearLayout>(R.id.main_item_layout).setOnClickListener {
            // item clicked in the recycle view at the position 'position' in array 'notes'
            clickListener(note, position)
        }
        holder.bind(note)

    }


    override fun getItemCount(): Int {
        return notes.size
    }

    class MainMenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        fun bind(note : MainMenuNote) {
            val name = itemView.findViewById<TextView>(R.id.main_title)
            val image = itemView.findViewById<ImageView>(R.id.main_image)
            // A null imageInt yields a null drawable, which clears the icon; otherwise the value
            // is turned into a resource id and loaded as a vector drawable.
            image.setImageDrawable(note.imageInt?.let {
                VectorDrawableCompat.create(itemView.context.resources, it.toInt(), itemView.context.theme) })
            // SRC_IN keeps the icon's shape and paints it in the theme's accent colour.
            image.setColorFilter(ResourceUtils.getColorFromAttr(itemView.context, R.attr.colorAccent), PorterDuff.Mode.SRC_IN)
            name.text = note.titleLabel
        }

    }

}

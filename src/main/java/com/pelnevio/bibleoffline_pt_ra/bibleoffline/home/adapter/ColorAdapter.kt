/*
 * Feeds a RecyclerView of ColorButton swatches from the color_item layout. Each bind sets the
 * tint, the image and the label again, because holders are reused for other buttons.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.android.resources.ColorButton
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * The colour markers of the selection panel: one round swatch per [ColorButton], its label under it and a check on
 * the button whose colour the selected verse already has. A tap hands the button and its position to [onClick].
 */
class ColorAdapter(
    private val buttons: ArrayList<ColorButton>,
    private val context: Context,
    private val onClick: (ColorButton?, Int) -> Unit
) : RecyclerView.Adapter<ColorAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val swatch: ImageView = view.findViewById(R.id.colorSwatch)
        val label: TextView = view.findViewById(R.id.colorLabel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.color_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val button = buttons[position]
        // backgroundTintList colours the swatch's background, leaving its image free for the more
        // or check icon.
        holder.swatch.backgroundTintList = ColorStateList.valueOf(button.intCor)
        // isMore takes precedence over selButton; resource 0 clears the image, so an unselected
        // swatch shows only its tint.
        holder.swatch.setImageResource(if (button.isMore) R.drawable.more else if (button.selButton) R.drawable.ic_check_black_24dp else 0)
        holder.label.text = button.label
        // The position is read at tap time so it follows later moves; it is
        // RecyclerView.NO_POSITION if the row has been removed in the meantime.
        holder.itemView.setOnClickListener { onClick(button, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = buttons.size
}

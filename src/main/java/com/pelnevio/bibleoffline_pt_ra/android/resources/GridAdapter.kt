/*
 * Uses the same cell layout and colour rule as ChapterAdapter, but takes each cell's text from
 * labels, so the grid is exactly as long as that list.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * A grid of short labels (the book abbreviations), white on the dark colour modes 1 and 15. A
 * tap hands the cell and its position to clickListener.
 */
class GridAdapter(
    private val labels: List<String?>,
    private val mode: Int,
    private val clickListener: (View, Int) -> Unit
) : RecyclerView.Adapter<GridAdapter.CellViewHolder>() {

    override fun getItemCount(): Int = labels.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellViewHolder =
        CellViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.chapter_item, parent, false))

    override fun onBindViewHolder(holder: CellViewHolder, position: Int) {
        // The root of chapter_item is cast to TextView, so that layout must stay a single
        // TextView.
        val cell = holder.itemView as TextView
        // A null label shows an empty cell.
        cell.text = labels[position]
        // Set on every bind, so recycled cells match the current mode.
        cell.setTextColor(if (mode == 1 || mode == 15) Color.WHITE else Color.BLACK)
        cell.setOnClickListener { clickListener(it, holder.adapterPosition) }
    }

    class CellViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

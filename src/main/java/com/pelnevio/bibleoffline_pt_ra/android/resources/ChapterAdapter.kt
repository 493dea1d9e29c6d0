/*
 * Holds no data list: each cell's text is computed from its position, so the grid has count cells
 * and nothing else to store. Each chapter_item root is cast to a TextView, so that layout must
 * stay a single TextView.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * A grid of the numbers 1..count (chapters, verses or hymns), white on the dark colour modes 1 and
 * 15. A tap hands the cell and its position (number - 1) to clickListener.
 */
class ChapterAdapter(
    private val count: Int,
    private val mode: Int,
    private val isChapter: Boolean,
    private val context: Context?,
    private val bookId: String?,
    private val clickListener: (View, Int) -> Unit
) : RecyclerView.Adapter<ChapterAdapter.CellViewHolder>() {

    override fun getItemCount(): Int = count

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellViewHolder =
        CellViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.chapter_item, parent, false))

    override fun onBindViewHolder(holder: CellViewHolder, position: Int) {
        val cell = holder.itemView as TextView
        // Position 0 shows "1", and position count - 1 shows count.
        cell.text = (position + 1).toString()
        // Both colours are set on every bind, so a recycled cell never keeps the other mode's
        // colour.
        cell.setTextColor(if (mode == 1 || mode == 15) Color.WHITE else Color.BLACK)
        // The listener gets the position; the number tapped is that value plus 1.
        cell.setOnClickListener { clickListener(it, holder.adapterPosition) }
    }

    class CellViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

/*
 * Binds each BookModel into a book_list_item row: label, title and a combined progress line, with
 * selected rows marked activated. The caller replaces the data with updateList, which redraws
 * every row. Taps go back through the lambda given at construction.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * A list of BookModel rows: label, title and, where set, reading progress. The row's tag holds the
 * model's bookIndex; a tap hands the row and its position to clickListener.
 */
class BookListAdapter(models: List<BookModel>?, private val clickListener: (View, Int) -> Unit) :
    RecyclerView.Adapter<BookListAdapter.BookViewHolder>() {

    /**
     * A null list at construction shows an empty list.
     */
    private var models: List<BookModel> = models ?: emptyList()

    fun updateList(list: List<BookModel>) {
        // The list is copied, so later changes to the caller's list do not show until the next
        // updateList.
        models = ArrayList(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = models.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookViewHolder =
        BookViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.book_list_item, parent, false))

    override fun onBindViewHolder(holder: BookViewHolder, position: Int) {
        val model = models[position]
        val view = holder.itemView
        view.tag = model.bookIndex
        view.isActivated = model.selected
        view.findViewById<TextView>(R.id.bookLabel).apply {
            text = model.bookItem?.label
            // With no bookItem the label is cleared but the text colour is left as it was.
            model.bookItem?.let { setTextColor(it.color) }
        }
        view.findViewById<TextView>(R.id.bookTitle).text = model.title
        // Null parts are dropped: "40%" and "12/30" give "40%  12/30". When both are null the line
        // is empty and hidden below.
        val progress = listOfNotNull(model.percentText, model.progressText).joinToString("  ")
        view.findViewById<TextView>(R.id.bookProgress).apply {
            text = progress
            visibility = if (progress.isEmpty()) View.GONE else View.VISIBLE
        }
        // The position is read at tap time, so it stays right after the list changes.
        view.setOnClickListener { clickListener(it, holder.adapterPosition) }
    }

    class BookViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

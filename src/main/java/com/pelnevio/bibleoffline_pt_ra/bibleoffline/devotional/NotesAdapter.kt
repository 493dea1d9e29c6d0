/*
 * Shows a list of Highlight items as clickable cards in a RecyclerView. onCreateViewHolder
 * inflates the card layout, onBindViewHolder attaches the click handler and then asks the holder
 * to fill the comment, link and image. The image comes through Picasso from a URL built from a
 * base path and the item's tipo.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.devotional

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devotional.model.Highlight

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class NotesAdapter(
    private val notes: List<Highlight>,
    private val context: Context,
    val clickListener: (Highlight, Int) -> Unit
) : RecyclerView.Adapter<NotesAdapter.NoteViewHolder>() {

    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        val currentItem = notes[position]

        val cardView = holder.itemView.findViewById<CardView>(R.id.cardDevotional)
        // Each bind sets a new listener that replaces the one a recycled card held, so a click
        // reports the item and position last bound to this card.
        cardView.setOnClickListener {
            clickListener(currentItem, position)
        }
        holder.bind(currentItem)

    }

    /**
     * The adapter never changes the list, so the count is always its size.
     */
    override fun getItemCount(): Int {
        return notes.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.layout_card_devocionalnew, parent, false)
        return NoteViewHolder(view)
    }

    class NoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The base path is read once, when the holder is created, and reused on every bind.
         */
        private val basePath: String = ResourceUtils.getBaseUrl()
        fun bind(destaqueModel: Highlight) {

            itemView.findViewById<TextView>(R.id.textComment).text = destaqueModel.comment
            itemView.findViewById<TextView>(R.id.textComment).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.textLink).text = destaqueModel.link
            itemView.findViewById<TextView>(R.id.textLink).visibility = View.VISIBLE


            // A tipo of "a" gives "<basePath>/lojajfa/a.jpg".
            Picasso.get().load("$basePath/lojajfa/${destaqueModel.tipo}.jpg")
                .into(itemView.findViewById<ImageView>(R.id.imageDevotional), object : Callback {
                    override fun onSuccess() {
                    }

                    override fun onError(e: Exception) {

                    }

                })
        }
    }
}

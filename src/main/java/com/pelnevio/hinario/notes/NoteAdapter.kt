package com.pelnevio.hinario.notes

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R

/**
 * Shows each string in notes as a card. Tapping a card passes the string and its index to
 * clickListener.
 */
class NoteAdapter(
        // The items to display in your RecyclerView
        private val notes: List<String>,
        private val context: Context,
        // Click listener for when the user taps a list item
        val clickListener: (String, Int) -> Unit
) : RecyclerView.Adapter<NoteAdapter.NoteViewHolder>() {

    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        val note = notes[position]
        // The lambda captures note and position when the holder is bound, so a tap reports the
        // values from that holder's last bind.
        holder.itemView.findViewById<CardView>(R.id.noteCard).setOnClickListener { view -> onNoteClicked(note, position, view) }
        holder.bind(note)
    }

    override fun getItemCount(): Int {
        return notes.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.adapter_item, parent, false)
        return NoteViewHolder(view)
    }

    /**
     * Click listener when Note is clicked
     * Pass the note and position back up
     */
    private fun onNoteClicked(note: String, position: Int, view: View) {
        clickListener(note, position)
    }

    /**
     * View Holder Class to bind your views to each list item
     */
    class NoteViewHolder(
            itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        fun bind(note: String) { itemView.findViewById<TextView>(R.id.noteText).text = note }
    }
}

/*
 * Binds CardNoteInfo cards into card_note_item views. On a tap it writes the target location into
 * the shared "Options" prefs before starting the home screen, which reads it from there. Whether
 * cards react to taps is fixed for the whole adapter by isEmpty. updateList replaces the cards
 * with a copy and redraws them all.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * The notes list: each card shows the note and its reference. A tap opens the reader at the
 * note's verse (prefs "livro", "cap", "ver"); the placeholder card of an empty list opens nothing.
 */
class CardNotesAdapter(
    private var cards: MutableList<CardNoteInfo>,
    private val activity: Activity,
    private val container: ViewGroup?,
    private val isEmpty: Boolean
) : RecyclerView.Adapter<CardNotesAdapter.CardViewHolder>() {

    fun updateList(list: List<CardNoteInfo>) {
        // A copy, so the caller's list can change without affecting the shown cards.
        cards = ArrayList(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = cards.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder =
        CardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.card_note_item, parent, false))

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val card = cards[position]
        holder.itemView.findViewById<TextView>(R.id.noteText).text = card.title
        holder.itemView.findViewById<TextView>(R.id.noteReference).text = card.nota
        // An adapter built with isEmpty true never sets listeners, so its placeholder cards do
        // nothing.
        if (!isEmpty) holder.itemView.setOnClickListener { openVerse(card) }
    }

    private fun openVerse(card: CardNoteInfo) {
        val prefs = activity.getSharedPreferences("Options", Context.MODE_PRIVATE)
        // Book 0 gives "01O"; a missing chapter or verse falls back to 1.
        prefs.edit().putString("livro", ResourceUtils.bookCodeFromNumber(card.book))
            .putInt("cap", card.chapter ?: 1).putInt("ver", card.verse ?: 1).commit()
        // The value 1, also the default when the pref is unset, picks the drawer home screen; any
        // other value picks the plain one.
        val drawer = prefs.getInt("escolheumenu", 1) == 1
        activity.startActivity(Intent(activity,
            if (drawer) YourAppMainActivityDrawer::class.java else YourAppMainActivity::class.java))
    }

    class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

/*
 * Binds every row of a chapter, verses and trailing rows alike, from one verse_item layout,
 * choosing per item which views show. Because holders are reused, each bind sets every visibility,
 * colour, listener and child view again. Taps go to two optional listeners set through the
 * setters, and a null one is skipped. The read checkbox writes its state straight to the Options
 * preferences through markRead.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.android.resources.VerseItem
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * The rows of a chapter: each [VerseItem] is a verse (its section title above it, the highlight colour behind it,
 * a bar while its audio plays, a mark when it has a note, the Apostolica buttons on the first one), or one of the
 * rows after the verses: "mark as read" (pref readkey, counted in readtotalkey), the printed-edition link (nvt),
 * the ad row, the audio credit and the copyright. Taps go to the listeners by adapter position.
 */
class VerseAdapter(private val verses: List<VerseItem>?, private val context: Context?) :
    RecyclerView.Adapter<VerseAdapter.Holder>() {

    /** A plain tap listener: the row view and its position. */
    interface OnItemClickListener {
        fun onStartPressed(v: View, position: Int)
    }

    private var verseClickListener: VerseClickListener? = null
    private var itemClickListener: OnItemClickListener? = null

    fun setOnVerseClickListener(listener: VerseClickListener?) {
        verseClickListener = listener
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.rowVerseTitle)
        val text: TextView = view.findViewById(R.id.rowVerseText)
        val audioBar: View = view.findViewById(R.id.rowAudioBar)
        val note: View = view.findViewById(R.id.rowNoteIcon)
        val tup: LinearLayout = view.findViewById(R.id.rowTup)
        val read: CheckBox = view.findViewById(R.id.rowRead)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.verse_item, parent, false))

    /**
     * A null list gives no rows, which is why onBindViewHolder can assume the list is not null.
     */
    override fun getItemCount(): Int = verses?.size ?: 0

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = verses!![position]
        // Any trailing-row flag makes the item a non-verse row; only verses use visibilidade, the
        // title, the highlight, the audio bar and the note mark.
        val isVerse = !(item.read || item.nvt || item.publicidade || item.copyright || item.audiocopy)
        holder.itemView.visibility = if (isVerse && item.visibilidade == View.GONE) View.GONE else View.VISIBLE
        holder.title.visibility = if (isVerse && !item.titulo.isNullOrEmpty()) View.VISIBLE else View.GONE
        if (isVerse && !item.titulo.isNullOrEmpty()) holder.title.text = Html.fromHtml(item.titulo)
        holder.text.visibility = if (item.read || item.publicidade) View.GONE else View.VISIBLE
        holder.text.text = if (isVerse) item.notiHTML else item.textoHTML
        item.tyfontes?.let { holder.text.typeface = it; holder.title.typeface = it }
        // Only a positive fonte is applied, in sp, to both text and title; a null or 0 fonte
        // leaves the size unchanged.
        item.fonte?.takeIf { it > 0 }?.let { holder.text.textSize = it; holder.title.textSize = it }
        holder.itemView.setBackgroundColor(if (isVerse) item.getBookmarkBack else Color.TRANSPARENT)
        // Non-verse rows take the secondary text colour of the current modo, read from the
        // preferences.
        val textColor = if (isVerse) item.getTextColor else ResourceUtils.getSecondaryTextColor(context,
            context?.getSharedPreferences("Options", Context.MODE_PRIVATE)?.getInt("modo", 0))
        holder.text.setTextColor(textColor)
        holder.title.setTextColor(textColor)
        holder.read.setTextColor(textColor)
        holder.audioBar.visibility = if (isVerse && item.audiobar == View.VISIBLE) View.VISIBLE else View.GONE
        holder.note.visibility = if (isVerse && !item.anotacoes.isNullOrEmpty()) View.VISIBLE else View.GONE
        holder.tup.removeAllViews()
        // A view can have only one parent, so the tup view is detached from wherever it was, e.g.
        // another holder, before being added here. The removeAllViews above keeps a reused holder
        // from showing another row's buttons.
        item.tup?.let { (it.parent as? ViewGroup)?.removeView(it); holder.tup.addView(it) }
        holder.read.visibility = if (item.read) View.VISIBLE else View.GONE
        // Clearing the listener first stops the isChecked update below from calling markRead for
        // the item this holder showed before.
        holder.read.setOnCheckedChangeListener(null)
        holder.read.isChecked = item.readchapter
        holder.read.setOnCheckedChangeListener { _, checked -> markRead(item, checked) }
        holder.itemView.setOnClickListener { v ->
            val pos = holder.adapterPosition
            // For the printed-edition row, readkey holds the address opened with ACTION_VIEW; any
            // other row notifies both listeners.
            if (item.nvt) context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.readkey))) else {
                verseClickListener?.onItemClickListener(pos)
                itemClickListener?.onStartPressed(v, pos)
            }
        }
        holder.itemView.setOnLongClickListener {
            // Returning true consumes the long press, so no tap follows it.
            verseClickListener?.onItemLongClickListener(holder.adapterPosition)
            true
        }
    }

    /** The "read" row: the chapter's flag (readkey) and the book's count of read chapters (readtotalkey). */
    private fun markRead(item: VerseItem, checked: Boolean) {
        // Skipping an unchanged state keeps the count from moving twice for the same change.
        if (item.readchapter == checked) return
        item.readchapter = checked
        val prefs = context!!.getSharedPreferences("Options", Context.MODE_PRIVATE)
        // Example: a count of 3 becomes 4 when checked and 2 when unchecked; unchecking at 0 gives
        // -1, which is stored as 0.
        val total = prefs.getInt(item.readtotalkey, 0) + if (checked) 1 else -1
        // apply writes in the background; context must be non-null here.
        prefs.edit().putBoolean(item.readkey, checked).putInt(item.readtotalkey, total.coerceAtLeast(0)).apply()
    }
}

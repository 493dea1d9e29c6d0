/*
 * Binds bookmark entries into bookmark_item rows. A tap on a row with a location saves the book,
 * chapter and verse to the "Options" preferences. It then starts whichever main screen the menu
 * preference selects, which reads those values.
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
 * The bookmark list: each BookmarkItem shows its location, verse text and marker label on the
 * marker's colour. A tap on a verse opens the reader there (prefs "livro", "cap", "ver"); the
 * placeholder row of an empty list (no location) opens nothing.
 */
class VerseAdapter(
    private val activity: Activity,
    private val items: MutableList<Any>,
    private val container: ViewGroup?
) : RecyclerView.Adapter<VerseAdapter.ItemViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.bookmark_item, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // The list is typed Any, but every element must be a BookmarkItem or this cast throws.
        val item = items[position] as BookmarkItem
        val view = holder.itemView
        view.findViewById<View>(R.id.bookmarkColor).setBackgroundColor(item.color)
        view.findViewById<TextView>(R.id.bookmarkLocation).text = item.location
        view.findViewById<TextView>(R.id.bookmarkText).text = item.text
        view.findViewById<TextView>(R.id.bookmarkLabel).text = item.label
        // Rows with a null or empty location are given no click listener here.
        if (!item.location.isNullOrEmpty()) view.setOnClickListener { openVerse(item) }
    }

    private fun openVerse(item: BookmarkItem) {
        val prefs = activity.getSharedPreferences("Options", Context.MODE_PRIVATE)
        // The book number is stored as a book code. A missing chapter or verse is stored as 1, so
        // the reader opens at the start of the chapter.
        prefs.edit().putString("livro", ResourceUtils.bookCodeFromNumber(item.book))
            .putInt("cap", item.chapter ?: 1).putInt("ver", item.verse ?: 1).commit()
        // escolheumenu defaults to 1, which means the drawer screen. Any other value opens
        // YourAppMainActivity.
        val drawer = prefs.getInt("escolheumenu", 1) == 1
        activity.startActivity(Intent(activity,
            if (drawer) YourAppMainActivityDrawer::class.java else YourAppMainActivity::class.java))
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

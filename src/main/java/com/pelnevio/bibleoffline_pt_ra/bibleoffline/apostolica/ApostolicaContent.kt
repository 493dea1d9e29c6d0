/*
 * Shared screen builders for the Apostolica detail activities. Both builders read an intent extra,
 * look up the book's display name for the current version, and fill the apo_conteudo layout with a
 * title and one line of text. If the extra is missing or unreadable, they return without setting
 * any content.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica

import android.app.Activity
import android.content.Context
import android.widget.TextView
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/** The name of book `code` in the version being read (pref "versaob"). */
private fun bookName(activity: Activity, code: String): String {
    // Falls back to the versaob string resource when the preference has not been saved.
    val version = activity.getSharedPreferences("Options", Context.MODE_PRIVATE).getString("versaob", activity.getString(R.string.versaob))
    // Names are looked up by position: getBookIndex gives the index into the version's name list.
    return ResourceUtils.langlivros(version, activity)[ResourceUtils.getBookIndex(code)]
}

private fun show(activity: Activity, title: String, text: String) {
    activity.setContentView(R.layout.apo_conteudo)
    activity.title = title
    activity.findViewById<TextView>(R.id.conteudoTexto).text = text
}

/** Shows entry `item` (extra, 1-based) of a "title|book|chapter" array: its title, and the book and chapter it belongs to. */
fun showApostolicaEntry(activity: Activity, entries: Int) {
    // A missing or non-numeric extra leaves the activity without a content view.
    val item = activity.intent.getStringExtra("item")?.toIntOrNull() ?: return
    // The extra is 1-based. For item "2", an entry "T|c|3" at index 1 gives title T and text
    // "<name of c> 3". An entry needs at least three fields.
    val entry = activity.resources.getStringArray(entries)[item - 1].split("|")
    show(activity, entry[0], bookName(activity, entry[1]) + " " + entry[2])
}

/** Shows the introduction page of book `livro` (extra, a book code): its name and its chapters. */
fun showBookIntroduction(activity: Activity) {
    val code = activity.intent.getStringExtra("livro") ?: return
    val chapters = ResourceUtils.getChapterCount(code)
    // The plural form is chosen by the chapter count, and the count is also inserted into the
    // text.
    show(activity, bookName(activity, code), activity.resources.getQuantityString(R.plurals.apo_capitulos, chapters, chapters))
}

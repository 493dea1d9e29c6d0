/*
 * Checks the bookmark screen that is built from the Options preferences. It covers which keys
 * become rows, in what order and with what label, and how the chooser and the two erase actions
 * rewrite those keys. Bookmarks are keys of the form bookmark_<book>_<chapter>_<verse>, with a
 * zero-based book index. Coloured markers are cores_ keys holding a colour name or a custom code,
 * and posicao holds the chosen filter. Each test writes keys, opens a fresh screen and reads rows
 * through row(), which binds holders directly instead of relying on layout.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CardBookmarkTest {

    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE)
    private val names = RuntimeEnvironment.getApplication().resources.getStringArray(R.array.livros_pt)

    @Before
    fun portuguese() {
        // Sets the version and the compra_noads flag before any screen opens; the expected rows
        // use the book names of livros_pt.
        prefs.edit().putString("versaob", "acf").putBoolean("compra_noads", true).commit()
    }

    private fun open() = Robolectric.buildActivity(CardBookmark::class.java).setup().get()

    /** Row [position] as "location | text | label", bound the way the list binds it. */
    private fun row(activity: CardBookmark, position: Int): String {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.createViewHolder(list, 0)
        adapter.bindViewHolder(holder, position)
        val v = holder.itemView
        return listOf(R.id.bookmarkLocation, R.id.bookmarkText, R.id.bookmarkLabel).joinToString(" | ") { v.findViewById<TextView>(it).text }
    }

    private fun count(activity: CardBookmark) = activity.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The erase runs from work posted by the button click, so the looper is idled before prefs
        // are checked.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun listsTheBookmarksInBibleOrderWithTheirVerseTexts() {
        // Sorting must put book 0 (Gênesis) before book 42 (João) whatever the key order. Plain
        // bookmarks carry the Marcadores label.
        prefs.edit().putString("bookmark_42_3_4", "").putString("bookmark_0_2_3", "").commit()
        val activity = open()
        assertEquals(2, count(activity))
        assertEquals("Gênesis 2:3 | Texto do versículo 3 do capítulo 2 de Gênesis. | Marcadores", row(activity, 0))
        assertEquals("João 3:4 | Texto do versículo 4 do capítulo 3 de João. | Marcadores", row(activity, 1))
    }

    @Test
    fun moreThan900BookmarksKeepEachTextBesideItsVerse() {
        val editor = prefs.edit()
        var n = 0
        // The labelled break leaves all three loops after the 950th key. 63 whole books of 15
        // verses make 945, and the last five are book 63, chapter 1, verses 1 to 5.
        loop@ for (book in 0..65) for (chapter in 1..3) for (verse in 1..5) {
            editor.putString("bookmark_${book}_${chapter}_$verse", "")
            if (++n == 950) break@loop
        }
        editor.commit()
        val activity = open()
        assertEquals(950, count(activity))
        // Positions 899 to 901 straddle the 900th row, and 0 and 949 are the ends. At each one,
        // the verse text must name the same book, chapter and verse as the location beside it.
        for (position in listOf(0, 899, 900, 901, 949)) {
            val (location, text) = row(activity, position).split(" | ")
            // Book names may contain spaces, so the name is everything before the last space, and
            // chapter:verse is what follows it.
            val name = location.substringBeforeLast(" ")
            val (chapter, verse) = location.substringAfterLast(" ").split(":")
            assertEquals("Texto do versículo $verse do capítulo $chapter de $name.", text)
        }
    }

    @Test
    fun theChooserListsOneColoursMarkersAndDeleteAllClearsThem() {
        // Two coloured verses and one plain bookmark; MarkerVermelho gives the red marker the
        // display name Pecado.
        prefs.edit().putString("cores_0_1_2", "amarelo").putString("cores_0_1_3", "azul").putString("bookmark_0_1_1", "")
            .putString("MarkerVermelho", "Pecado").commit()
        val activity = open()
        // The user opens the chooser and picks its second colour (red, renamed "Pecado").
        val spinner = shadowOf(activity).optionsMenu.findItem(R.id.select_bookmark).actionView!!.findViewById<Spinner>(R.id.bookmark_mode_spinner)
        val dropDown = ListView(activity)
        // Drop-down row 2 shows the custom name in place of the default colour name.
        assertEquals("Pecado", (spinner.adapter.getDropDownView(2, null, dropDown).findViewById<TextView>(R.id.txt)).text)
        // Clicking drop-down row 1 stores posicao 1. A screen opened afterwards lists only the
        // amarelo verse, with the Amarelo label.
        spinner.adapter.getDropDownView(1, null, dropDown).performClick()
        assertEquals(1, prefs.getInt("posicao", 0))

        val yellow = open()
        assertEquals(1, count(yellow))
        assertEquals("Gênesis 1:2 | Texto do versículo 2 do capítulo 1 de Gênesis. | Amarelo", row(yellow, 0))

        // Once confirmed, delete-all removes every cores_ and bookmark_ key, not only those under
        // the current filter.
        shadowOf(yellow).clickMenuItem(R.id.erasebookmark)
        confirm()
        assertFalse(prefs.all.keys.any { it.startsWith("cores_") || it.startsWith("bookmark_") })
        // With nothing left, the list still binds a first row, and its text is the marker1 string.
        assertEquals(yellow.getString(R.string.marker1), row(open(), 0).split(" | ")[1])
    }

    @Test
    fun removingACustomMarkerDropsItsVersesNameAndColour() {
        // A custom marker is a code in the coresCustom set plus a name under namemarker_<code>.
        // posicao 8 selects it, which also makes the erase-marker item visible.
        prefs.edit().putStringSet("coresCustom", setOf("00BCD4")).putString("namemarker_00BCD4", "Promessas")
            .putString("cores_0_1_1", "00BCD4").putString("cores_0_1_2", "amarelo").putInt("posicao", 8).commit()
        val activity = open()
        assertEquals("Gênesis 1:1 | Texto do versículo 1 do capítulo 1 de Gênesis. | Promessas", row(activity, 0))
        assertTrue(shadowOf(activity).optionsMenu.findItem(R.id.erasemarker).isVisible)

        shadowOf(activity).clickMenuItem(R.id.erasemarker)
        confirm()
        // Only verses in the removed colour are dropped: the amarelo verse stays, the code leaves
        // the set, its name is deleted and posicao falls back to 0.
        assertFalse(prefs.contains("cores_0_1_1"))
        assertTrue(prefs.contains("cores_0_1_2"))
        assertEquals(emptySet<String>(), prefs.getStringSet("coresCustom", null))
        assertFalse(prefs.contains("namemarker_00BCD4"))
        assertEquals(0, prefs.getInt("posicao", -1))
    }
}

/*
 * Runs a search from the home's menu through to the reader. The typed word must match verses in
 * two books, and tapping one result must open the reader at that chapter and store the verse. The
 * fixture's verse texts end with their book's name, so searching for Samuel finds verses of both 1
 * Samuel and 2 Samuel.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport.list
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport.prefs
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport.start
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewBuscaActivityTest {

    @Test
    fun aWordInTwoBooksListsBothAndATapOpensTheChapter() {
        prefs.edit().putString("versaob", "acf").commit()
        val home = start()
        shadowOf(home).clickMenuItem(R.id.imagebusca)
        // The search screen is built from the intent that the menu click started.
        val busca = Robolectric.buildActivity(NewBuscaActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val field = busca.findViewById<EditText>(R.id.buscaTexto)
        field.setText("Samuel")
        // The search runs on the keyboard's search action, with no separate button press.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)

        val results = busca.findViewById<ListView>(R.id.buscaLista)
        val rows = (0 until results.adapter.count).map { results.adapter.getItem(it).toString() }
        assertTrue(rows.contains("1 Samuel 1:1 Texto do versículo 1 do capítulo 1 de 1 Samuel."))
        val second = rows.indexOf("2 Samuel 2:3 Texto do versículo 3 do capítulo 2 de 2 Samuel.")
        // performItemClick needs a row view, so one is made from the adapter for the same
        // position.
        results.performItemClick(results.adapter.getView(second, null, results), second, second.toLong())
        val reader = shadowOf(busca).nextStartedActivity
        assertEquals(YourAppMainActivityDrawer::class.java.name, reader.component!!.className)
        // The reader, started from the result's intent, shows chapter 2 of 2 Samuel from its first
        // verse. The tapped verse number, 3, is stored under ver.
        val first = list(start(reader)).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.rowVerseText)
        assertTrue(first.text.contains("Texto do versículo 1 do capítulo 2 de 2 Samuel."))
        assertEquals(3, prefs.getInt("ver", 0))
    }
}

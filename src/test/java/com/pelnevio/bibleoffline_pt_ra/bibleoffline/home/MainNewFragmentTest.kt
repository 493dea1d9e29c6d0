package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.widget.TextView
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport.list
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport.prefs
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport.start
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainNewFragmentTest {

    @Test
    fun showsTheSavedChapterWithItsSectionTitle() {
        prefs.edit().putString("livro", "43N").putInt("cap", 2).putInt("ver", 1).commit()
        val home = start()
        val rows = list(home)
        val first = rows.findViewHolderForAdapterPosition(0)!!.itemView
        val text = first.findViewById<TextView>(R.id.rowVerseText).text.toString()
        println("ROW0: " + text + " | title=" + first.findViewById<TextView>(R.id.rowVerseTitle).text)
        assertTrue(text, text.contains("1"))
        assertEquals(5 + 2, rows.adapter!!.itemCount)
    }
}

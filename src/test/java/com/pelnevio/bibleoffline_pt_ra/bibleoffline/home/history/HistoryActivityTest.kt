/*
 * Tests the reading history screen. The "history" preference is a JSON array of strings of the
 * form "book@chapter@verse@timestamp", and each one is shown as "date - book chapter.verse".
 * Tapping a row writes livro, cap and ver and starts the drawer reader. Starting the home screen
 * pushes the current chapter to the front and keeps twenty entries. Erasing adds a trailing field
 * to every entry, and the Snackbar undo takes it off again.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.history

import android.content.Context
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport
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
class HistoryActivityTest {

    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE)

    private fun rows(activity: HistoryActivity): List<String> {
        val list = activity.findViewById<ListView>(R.id.listView1)
        // Reads the adapter's items rather than rendered views, mapping a null item to "" so
        // erased entries compare as empty strings.
        return (0 until list.adapter.count).map { (list.adapter.getItem(it) ?: "").toString() }
    }

    @Test
    fun listsTheStoredHistoryAndATapOpensTheReaderThere() {
        prefs.edit().putString("versaob", "acf").putString("history", "[\"05O@2@3@1434724751\",\"40N@1@4@1434724751\"]").commit()
        val activity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()

        assertEquals(listOf("19-06-2015 - Deuteronômio 2.3", "19-06-2015 - Mateus 1.4"), rows(activity))

        val list = activity.findViewById<ListView>(R.id.listView1)
        // performItemClick needs a view, so getView builds one for position 1, the Mateus entry;
        // position and id 1 reach the list's listener.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        assertEquals("40N", prefs.getString("livro", null))
        assertEquals(1, prefs.getInt("cap", 0))
        assertEquals(4, prefs.getInt("ver", 0))
        assertEquals(YourAppMainActivityDrawer::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun readingAChapterPutsItFirstAndTheOldestOfTheTwentyFallsOff() {
        // Twenty entries for Gênesis chapters 1 to 20, verse 1, fill the history to its limit.
        val stored = (1..20).joinToString(",", "[", "]") { "\"01O@$it@1@1434724751\"" }
        prefs.edit().putString("versaob", "acf").putString("history", stored)
            .putString("livro", "43N").putInt("cap", 3).putInt("ver", 2).commit()
        // With livro, cap and ver stored, starting the home screen records João 3.2 as read.
        HomeTestSupport.start()

        val shown = rows(Robolectric.buildActivity(HistoryActivity::class.java).setup().get())
        assertEquals(20, shown.size)
        assertTrue(shown[0], shown[0].endsWith(" - João 3.2"))
        // The new entry goes first and the stored ones shift down one place, so chapter 20, the
        // last of the array, is dropped.
        assertEquals((1..19).map { "19-06-2015 - Gênesis $it.1" }, shown.drop(1))
    }

    @Test
    fun eraseBlanksTheTwentyEntriesAndUndoBringsThemBack() {
        // Nothing stored: the history is its twenty default entries.
        val activity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        assertEquals(20, rows(activity).size)

        shadowOf(activity).clickMenuItem(R.id.erasehistory)
        // Idling runs the erase's posted work and shows the Snackbar before the rows are read
        // again.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(20, rows(activity).size)
        assertTrue(rows(activity).all { it.isEmpty() })
        // The twenty entries stay in the preference, each with "@1" appended, while their rows
        // show blank.
        assertTrue(prefs.getString("history", "")!!.contains("@1434724751@1"))

        // The undo is the Snackbar's action button, found in the window by the Material library's
        // id.
        activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_action).performClick()
        assertTrue(!prefs.getString("history", "")!!.contains("@1434724751@1"))
        assertTrue(rows(activity).all { it.endsWith("1.1") })
    }
}

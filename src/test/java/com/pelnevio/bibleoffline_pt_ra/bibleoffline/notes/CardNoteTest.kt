/*
 * Checks the notes screen, which lists notes kept in the "Options" preferences. Before each test,
 * three notes and one unrelated livro key are written with commit(), which is synchronous, so the
 * activity sees them when it is created. cards() lays out the list and reads each card as
 * "reference | text". The tests cover ordering, search filtering and erasing every note.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CardNoteTest {

    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE)

    @Before
    fun notes() {
        // As AnotacoesNew saves them: "anotacoes_<book index>_<chapter>_<verse>".
        prefs.edit().putString("versaob", "acf").putBoolean("compra_noads", true)
            .putString("anotacoes_42_3_16", "O amor de Deus").putString("anotacoes_0_1_1", "No princípio")
            .putString("anotacoes_9_2_10", "Davi em Hebrom").putString("livro", "05O").commit()
    }

    /**
     * Returns the rows currently laid out as children, not the whole adapter.
     */
    private fun cards(activity: CardNote): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.cardList)
        // measure(0, 0) passes UNSPECIFIED specs; without the 1080×5000 layout the RecyclerView
        // binds no children and childCount stays 0.
        list.measure(0, 0); list.layout(0, 0, 1080, 5000)
        return (0 until list.childCount).map {
            val card = list.getChildAt(it)
            card.findViewById<TextView>(R.id.noteReference).text.toString() + " | " + card.findViewById<TextView>(R.id.noteText).text
        }
    }

    @Test
    fun listsTheNotesInBibleOrder() {
        val activity = Robolectric.buildActivity(CardNote::class.java).setup().get()
        // The keys were written as book indexes 42, 0 and 9; the cards come out as 0, 9, 42, which
        // is Bible order, not insertion order.
        assertEquals(listOf("Gênesis 1:1 | No princípio", "2 Samuel 2:10 | Davi em Hebrom", "João 3:16 | O amor de Deus"), cards(activity))
    }

    @Test
    fun searchFiltersByNoteOrReferenceAndAnEmptySearchShowsAll() {
        val activity = Robolectric.buildActivity(CardNote::class.java).setup().get()
        val menu = shadowOf(activity).optionsMenu
        val search = menu.findItem(R.id.action_search).actionView as SearchView
        // The matching ignores case: "joão" hits the reference João and "DAVI" hits the note text.
        search.setQuery("joão", false)
        assertEquals(listOf("João 3:16 | O amor de Deus"), cards(activity))
        search.setQuery("DAVI", false)
        assertEquals(listOf("2 Samuel 2:10 | Davi em Hebrom"), cards(activity))
        // An empty query restores all three notes.
        search.setQuery("", false)
        assertEquals(3, cards(activity).size)
    }

    @Test
    fun eraseAllRemovesEveryNoteAndShowsThePlaceholder() {
        val controller = Robolectric.buildActivity(CardNote::class.java).setup()
        shadowOf(controller.get()).clickMenuItem(R.id.erasenotes)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the main-thread work posted by the confirm button before the preferences are
        // checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(prefs.all.keys.any { it.contains("anotacoes_") })
        // Only keys containing anotacoes_ are removed; other options survive.
        assertEquals("05O", prefs.getString("livro", null))
        val again = Robolectric.buildActivity(CardNote::class.java).setup().get()
        // With no notes left, one placeholder card shows an empty reference and the resultado2
        // text.
        assertEquals(listOf(" | " + again.getString(R.string.resultado2)), cards(again))
    }
}

/*
 * Drives the verse-note screen through Robolectric. Each test builds the screen from the reading
 * screen's extras, edits the note field and taps save. It then reads the "Options" shared
 * preferences and the activity's result. The note is stored under
 * "anotacoes_<book>_<chapter>_<verse>", and the book code "43N" shows up there as 42. The screen
 * writes to the same application preferences held in prefs, so a test can seed them before open
 * and inspect them after the click.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnotacoesNewTest {

    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE)

    /** The reading screen's intent for verse 16 of John 3, with the note saved before. */
    private fun open(savedNote: String): AnotacoesNew {
        val intent = Intent(RuntimeEnvironment.getApplication(), AnotacoesNew::class.java)
            .putExtra("livrod", "43N").putExtra("capd", 3).putExtra("verd", "16")
            .putExtra("shareText", "16 Porque Deus amou o mundo").putExtra("shareText1", "16").putExtra("shareText3", savedNote)
        return Robolectric.buildActivity(AnotacoesNew::class.java, intent).setup().get()
    }

    @Test
    fun showsTheVerseAndSavesTheTypedNoteUnderTheNotesKey() {
        // The version preference is set before the screen is built, because the expected heading
        // carries the Portuguese book name "João".
        prefs.edit().putString("versaob", "acf").commit()
        val activity = open("")
        assertEquals("João 3:16\n16 Porque Deus amou o mundo", activity.findViewById<TextView>(R.id.anotacaoVersiculo).text.toString())

        activity.findViewById<EditText>(R.id.anotacaoTexto).setText("O amor de Deus")
        activity.findViewById<TextView>(R.id.anotacaoSalvar).performClick()

        // "43N", chapter 3, verse "16" becomes the key "anotacoes_42_3_16", so the book number in
        // the key is one less than in the code.
        assertEquals("O amor de Deus", prefs.getString("anotacoes_42_3_16", null))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The verse goes in as the String "16" but comes back in the result as the Int 16.
        assertEquals(16, shadowOf(activity).resultIntent.getIntExtra("veredit", 0))
    }

    @Test
    fun anEmptyNoteRemovesTheSavedOne() {
        prefs.edit().putString("anotacoes_42_3_16", "antiga").commit()
        val activity = open("antiga")
        assertEquals("antiga", activity.findViewById<EditText>(R.id.anotacaoTexto).text.toString())

        // A note of only spaces counts as empty, so saving removes the key rather than storing
        // blanks.
        activity.findViewById<EditText>(R.id.anotacaoTexto).setText("   ")
        activity.findViewById<TextView>(R.id.anotacaoSalvar).performClick()

        assertFalse(prefs.contains("anotacoes_42_3_16"))
    }
}

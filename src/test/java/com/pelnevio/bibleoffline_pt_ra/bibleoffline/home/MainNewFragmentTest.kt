/*
 * Tests of what the reading screen (MainNewFragment) does, each on a fresh home started with the
 * book, chapter and verse written to preferences first. The helpers share one pattern: a user
 * action, then idle so posted and background work finishes, then reading preferences, the
 * clipboard, dialogs, started intents or bound rows. Verse rows sit at their verse number minus
 * one, so row 2 is verse 3. Selection is shown as the grey background of the row's ColorDrawable.
 * Actions on the selection are reached through fixed button ids whose names do not match what they
 * do, so each test names the outcome it checks.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport.idle
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport.list
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport.prefs
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport.reading
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport.start
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes.AnotacoesNew
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores.CoresNew
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro.LivroActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangSplitDialogActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.FontMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The jobs of the reading screen, each started from its host the way the launcher leaves it. */
@RunWith(RobolectricTestRunner::class)
class MainNewFragmentTest {

    /**
     * Writes livro, cap and ver together before start, because the host reads them while it is
     * created.
     */
    private fun open(book: String = "01O", chapter: Int = 1, verse: Int = 1): Activity {
        prefs.edit().putString("livro", book).putInt("cap", chapter).putInt("ver", verse).commit()
        return start()
    }

    /**
     * Only rows that are bound can be found; !! fails for a row that was never laid out.
     */
    private fun row(home: Activity, position: Int): View = list(home).findViewHolderForAdapterPosition(position)!!.itemView

    private fun tap(home: Activity, id: Int) {
        home.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Pops the oldest activity started and not yet read, so each call moves on to the next one.
     */
    private fun next(home: Activity): Intent = shadowOf(home).nextStartedActivity

    /**
     * Works only while the row background is a plain ColorDrawable; any other drawable fails the
     * cast.
     */
    private fun background(row: View): Int = (row.background as android.graphics.drawable.ColorDrawable).color

    private fun grey(home: Activity): Int = home.getColor(R.color.anotacoes_bible_offline_cinza)

    @Test
    fun showsTheSavedChapterWithItsSectionTitles() {
        // John chapter 2: row 0 carries both the section title and the text of verse 1.
        val home = open("43N", 2)
        val first = row(home, 0)
        assertEquals("Título do capítulo 2 de João", first.findViewById<TextView>(R.id.rowVerseTitle).text.toString())
        assertTrue(first.findViewById<TextView>(R.id.rowVerseText).text.contains("Texto do versículo 1 do capítulo 2 de João."))
        // 5 verses, then the "mark as read" row and the copyright row.
        assertEquals(7, list(home).adapter!!.itemCount)
    }

    @Test
    fun backReturnsToTheChapterReadBefore() {
        val home = open("01O", 1)
        // fabava moves forward one chapter. It pushes "01O@2@1@…" to the front of the history
        // preference.
        tap(home, R.id.fabava)
        assertEquals(2, prefs.getInt("cap", 0))
        assertTrue(prefs.getString("history", "")!!.startsWith("[01O@2@1@"))
        val shown = reading(home)
        // Only a key-up BACK is dispatched, on the fragment's view, and that alone brings cap back
        // to 1.
        shown.requireView().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals(1, prefs.getInt("cap", 0))
        assertEquals("01O", prefs.getString("livro", ""))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes, so a chapter is taller than the screen
    fun opensAtTheSavedVerseAndSavesTheFirstVisibleOneOnPause() {
        // A 60 font size makes the chapter taller than the screen, so scrolling to verse 4
        // actually moves the list.
        prefs.edit().putFloat("fonte", 60f).commit()
        val home = open("01O", 1, 4)
        // The scroll to the saved verse is posted, so the clock is advanced before reading the
        // position.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        idle()
        val lm = list(home).layoutManager as androidx.recyclerview.widget.GridLayoutManager
        val first = lm.findFirstVisibleItemPosition()
        // Verse 4 is at position 3.
        assertEquals(3, first)
        // ver is cleared first, so the value read after pause can only come from what pause wrote:
        // first visible position 3 plus one.
        prefs.edit().putInt("ver", 0).commit()
        HomeTestSupport.controller.pause()
        assertEquals(4, prefs.getInt("ver", 0))
    }

    @Test
    fun tappingAVerseSelectsItAndOpensTheColourPanel() {
        val home = open()
        // Row 1 is verse 2. The tap selects it, shows the colour panel and paints the row grey.
        row(home, 1).performClick()
        idle()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.hscrollcores).visibility)
        assertEquals(grey(home), background(row(home, 1)))
        // Tapping it again clears the selection and closes the panel.
        row(home, 1).performClick()
        idle()
        assertEquals(View.GONE, home.findViewById<View>(R.id.hscrollcores).visibility)
    }

    @Test
    fun aColourMarkerHighlightsTheSelectedVersesAndMoreOpensTheMarkerScreen() {
        val home = open()
        row(home, 2).performClick()
        idle()
        val colours = home.findViewById<RecyclerView>(R.id.colorList)
        colours.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // amarelo
        idle()
        // The first colour stores "amarelo" under cores_0_1_3, which is chapter 1, verse 3.
        assertEquals("amarelo", prefs.getString("cores_0_1_3", ""))
        // A new selection of verse 1. The marker intent below lists only "1", so colouring cleared
        // verse 3 from the selection.
        row(home, 0).performClick()
        idle()
        val more = colours.adapter!!.itemCount - 1
        // The "more" item is last; it must be scrolled into view and laid out before its holder
        // exists.
        colours.scrollToPosition(more)
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
        colours.findViewHolderForAdapterPosition(more)!!.itemView.performClick()
        idle()
        val marker = next(home)
        assertEquals(CoresNew::class.java.name, marker.component!!.className)
        assertEquals("01O", marker.getStringExtra("livrod"))
        assertEquals(listOf("1"), marker.getStringArrayExtra("versiculoArray")!!.toList())
    }

    @Test
    fun bookmarkSavesTheVerseAndUndoRemovesIt() {
        val home = open()
        row(home, 0).performClick()
        idle()
        tap(home, R.id.btnredetamanho)
        // With verse 1 selected, btnredetamanho saves bookmark_0_1_1 with a "1: " prefix in its
        // text.
        assertTrue(prefs.getString("bookmark_0_1_1", "")!!.contains("1: "))
        val snackbar = home.findViewById<View>(com.google.android.material.R.id.snackbar_action)
        // The snackbar action removes the key again, so reading it with a null default gives null.
        snackbar.performClick()
        idle()
        assertNull(prefs.getString("bookmark_0_1_1", null))
    }

    @Test
    fun copyPutsTheVersesAndTheirLinkOnTheClipboard() {
        val home = open("43N", 3)
        // Verse 2 of John 3, copied through btnnotas.
        row(home, 1).performClick()
        idle()
        tap(home, R.id.btnnotas)
        val clip = (home.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(clip, clip.contains("Texto do versículo 2 do capítulo 3 de João."))
        // The clip ends with the verse link, built from the version, book, chapter and verse.
        assertTrue(clip, clip.endsWith("https://verses.example/app/ru_synodal_1876/43N/3/2"))
    }

    @Test
    fun shareOffersFacebookWhatsAppImageAndTheSystemChooser() {
        val home = open()
        // Each round selects verse 3 again, opens the share list with btnrepeticao and picks item
        // which. It returns the activity that pick started, or null.
        fun choose(which: Int): Intent? {
            row(home, 2).performClick()
            idle()
            tap(home, R.id.btnrepeticao)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            shadowOf(dialog.listView).performItemClick(which)
            idle()
            return shadowOf(home).nextStartedActivity
        }
        val facebook = choose(0)!!
        assertEquals("com.facebook.FacebookActivity", facebook.component!!.className)
        // The link travels inside the Facebook SDK's METHOD_ARGS bundle; toString is used only to
        // search its text.
        val link = facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").toString()
        assertTrue(link, link.contains("https://scripture-share.example/app/ru_synodal_1876/01O/1/3"))
        // Item 1 sends the text to one fixed package, with the link to 01O/1/3 at its end.
        val whatsapp = choose(1)!!
        assertEquals("com.whatsapp", whatsapp.`package`)
        assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/01O/1/3"))
        val image = choose(2)!!
        assertEquals(ShareImageActivity::class.java.name, image.component!!.className)
        // A single verse 3 gives "3" in both verd and sver.
        assertEquals("3", image.getStringExtra("verd"))
        assertEquals("3", image.getStringExtra("sver"))
        val chooser = choose(3)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Texto do versículo 3 do capítulo 1"))
    }

    @Test
    fun annotateOpensTheNoteEditorWithTheVerse() {
        // The note saved for verse 2 (anotacoes_0_1_2) is passed to the editor.
        prefs.edit().putString("anotacoes_0_1_2", "minha nota").commit()
        val home = open()
        row(home, 1).performClick()
        idle()
        // btnhidebox opens AnotacoesNew with livrod, capd, verd and the existing note in
        // shareText3.
        tap(home, R.id.btnhidebox)
        val editor = next(home)
        assertEquals(AnotacoesNew::class.java.name, editor.component!!.className)
        assertEquals("01O", editor.getStringExtra("livrod"))
        assertEquals(1, editor.getIntExtra("capd", 0))
        assertEquals("2", editor.getStringExtra("verd"))
        assertEquals("minha nota", editor.getStringExtra("shareText3"))
    }

    @Test
    fun apostolicaNotesAndButtonsStayBehindThePurchase() {
        // No purchase flag, and lastday equals today in the format the daily check writes.
        prefs.edit().putString("versaob", "apostolica").putString("lastday", java.text.SimpleDateFormat("yyyy/MM/dd", java.util.Locale.US).format(java.util.Date())).commit()
        val home = open()
        // Without the purchase the buy button is shown and the copy-note button is hidden.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.fabbuy).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.fabcopiarnota).visibility)
        row(home, 0).performClick()
        idle()
        // Selecting a verse fills the notes text with the purchase prompt first.
        assertTrue(home.findViewById<TextView>(R.id.textnotas).text.startsWith(home.getString(R.string.apobuydialogtext)))
        // The chapter's Apostolica buttons sit on the first verse; without the subscription they offer it.
        val buttons = row(home, 0).findViewById<android.view.ViewGroup>(R.id.rowTup)
        // The first button in the first child group of rowTup.
        val first = (buttons.getChildAt(0) as android.view.ViewGroup).getChildAt(0) as Button
        first.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(home.getString(R.string.apobuydialogtext), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The locked button only shows the purchase dialog; no activity is started.
        assertNull(shadowOf(home).nextStartedActivity)
        dialog.dismiss()

        // Genesis 2 has a character only, also when a chapter's screen is rebuilt from the back stack for it.
        fun labels(): List<String> {
            val buttons = row(home, 0).findViewById<android.view.ViewGroup>(R.id.rowTup).getChildAt(0) as android.view.ViewGroup
            return (0 until buttons.childCount).map { (buttons.getChildAt(it) as Button).text.toString() }
        }
        // Chapter 1 has three buttons; chapter 2, after fabava, has a single label.
        assertEquals(3, labels().size)
        tap(home, R.id.fabava)
        assertEquals(listOf("Personagem: Abraão"), labels())
        // After onBackPressed and idle, the first row still shows chapter 2's single label.
        home.onBackPressed()
        idle()
        assertEquals(listOf("Personagem: Abraão"), labels())
    }

    @Test
    fun nextAndPreviousChapterButtons() {
        // Exodus 1: fabvol goes back across the book boundary to the last chapter of Genesis.
        val home = open("02O", 1)
        tap(home, R.id.fabvol)
        assertEquals("01O", prefs.getString("livro", ""))
        assertEquals(3, prefs.getInt("cap", 0)) // the last chapter of Genesis in the asset
        tap(home, R.id.fabava)
        // fabava from there moves forward into the next book at chapter 1.
        assertEquals("02O", prefs.getString("livro", ""))
        assertEquals(1, prefs.getInt("cap", 0))
        assertTrue(row(home, 0).findViewById<TextView>(R.id.rowVerseText).text.contains("capítulo 1 de Êxodo"))
    }

    @Test
    fun theVideoButtonPlaysTheChaptersVideo() {
        prefs.edit().putString("versaob", "acf").commit()
        // The JSON under livro_01O lists video ids; its first id ends the VIEW intent's URI.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("livro_01O" to "{\"video\":[\"abc123\"]}"))
        val home = open()
        // The video button is shown only when the chapter has an entry.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.fabvideo).visibility)
        tap(home, R.id.fabvideo)
        val video = next(home)
        assertEquals(Intent.ACTION_VIEW, video.action)
        assertTrue(video.dataString!!.endsWith("abc123"))
    }

    @Test
    fun toolbarButtonsOpenTheBookChapterAndVersionScreens() {
        val home = open()
        tap(home, R.id.bible_mode_livro)
        assertEquals(LivroActivity::class.java.name, next(home).component!!.className)
        val buttons = home.findViewById<View>(R.id.toolbar).rootView
        val chapter = ArrayList<View>()
        // Several views show "1", so the chapter button is picked by id among those matches.
        buttons.findViewsWithText(chapter, "1", View.FIND_VIEWS_WITH_TEXT)
        chapter.first { it.id == R.id.bible_mode_cap }.performClick()
        idle()
        // The chapter button sets tabcapo to 1 before opening the same LivroActivity.
        assertEquals(1, prefs.getInt("tabcapo", 0))
        assertEquals(LivroActivity::class.java.name, next(home).component!!.className)
        val version = ArrayList<View>()
        // The version button is found by its label, "RST".
        buttons.findViewsWithText(version, "RST", View.FIND_VIEWS_WITH_TEXT)
        version.first().performClick()
        idle()
        val lang = next(home)
        assertEquals(LangNewActivity::class.java.name, lang.component!!.className)
        // The user picks ACF there; the chapter is read again in it.
        val picker = org.robolectric.Robolectric.buildActivity(LangNewActivity::class.java, lang).setup().get()
        val versions = picker.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.widget.ListView
        versions.performItemClick(null, 1, 0)
        shadowOf(home).receiveResult(lang, shadowOf(picker).resultCode, null)
        idle()
        val rows = list(home)
        rows.scrollToPosition(rows.adapter!!.itemCount - 1)
        idle()
        val copyright = rows.findViewHolderForAdapterPosition(rows.adapter!!.itemCount - 1)!!.itemView.findViewById<TextView>(R.id.rowVerseText)
        assertTrue(copyright.text.toString(), copyright.text.contains("Texto bíblico: ACF."))
    }

    @Test
    fun overflowMenuOpensVersionsFontsAndClearsTheSelection() {
        val home = open()
        // The shadow dispatches each overflow item as if it had been tapped.
        val menu = shadowOf(home)
        menu.clickMenuItem(R.id.changeVer)
        assertEquals(LangSplitDialogActivity::class.java.name, next(home).component!!.className)
        menu.clickMenuItem(R.id.changeFont)
        assertEquals(FontMainActivity::class.java.name, next(home).component!!.className)
        menu.clickMenuItem(R.id.imagebusca)
        assertEquals(NewBuscaActivity::class.java.name, next(home).component!!.className)
        row(home, 0).performClick()
        idle()
        // imageclear drops the selection: the panel closes and the row loses its grey background.
        menu.clickMenuItem(R.id.imageclear)
        idle()
        assertEquals(View.GONE, home.findViewById<View>(R.id.hscrollcores).visibility)
        assertFalse(grey(home) == background(row(home, 0)))
    }

    @Test
    fun sizeTypefaceAndDarkModeChosenOnTheFontScreenReachTheReadingScreen() {
        val home = open()
        shadowOf(home).clickMenuItem(R.id.changeFont)
        // The font screen is started for a result; that same request intent is used to build it
        // and to return the result.
        val request = shadowOf(home).nextStartedActivityForResult.intent
        val font = org.robolectric.Robolectric.buildActivity(FontMainActivity::class.java, request).setup().get()
        // Progress 12 maps to 24 sp.
        font.findViewById<android.widget.SeekBar>(R.id.seekFonte).progress = 12 // 24 sp
        font.findViewById<android.widget.RadioGroup>(R.id.radioFonteTipo).getChildAt(3).performClick() // serif
        font.findViewById<android.widget.RadioGroup>(R.id.radioModo).getChildAt(1).performClick() // dark
        // The result only asks the host to apply the new settings, so no result data is passed.
        shadowOf(home).receiveResult(request, shadowOf(font).resultCode, null)
        idle()
        // Read through the controller after the result is applied, so it is the activity whose
        // theme is checked, now the dark theme.
        val shown = HomeTestSupport.controller.get()
        assertEquals(R.style.AppThemeDark_NoActionBar, shadowOf(shown).callGetThemeResId())
        val verse = row(shown, 0).findViewById<TextView>(R.id.rowVerseText)
        // textSize is in pixels; at Robolectric's default density of 1 that equals 24 sp.
        assertEquals(24f, verse.textSize, 0f)
        assertEquals(android.graphics.Typeface.SERIF, verse.typeface)
        val light = shown.getColor(R.color.texto_escuro)
        assertEquals(light, row(shown, 0).findViewById<TextView>(R.id.rowVerseTitle).currentTextColor)
        val rows = list(shown)
        rows.scrollToPosition(rows.adapter!!.itemCount - 1)
        idle()
        val copyright = rows.findViewHolderForAdapterPosition(rows.adapter!!.itemCount - 1)!!.itemView
        assertEquals(light, copyright.findViewById<TextView>(R.id.rowVerseText).currentTextColor)
    }
}

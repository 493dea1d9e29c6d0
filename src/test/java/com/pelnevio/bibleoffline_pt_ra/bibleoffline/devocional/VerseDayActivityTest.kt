/*
 * Covers the verse-of-the-day screen: which verse it shows, stepping between days with the menu,
 * opening the reader, copying and sharing. By default, the verse for day-of-year d is entry d - 1
 * of the verseswidget array, an entry of the form book|chapter|verse. A Remote Config entry dated
 * today replaces that default. expected() rebuilds the title from the same array and livros_pt, so
 * the tests hold on whatever day they run.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.text.format.DateUtils
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class VerseDayActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("Options", Context.MODE_PRIVATE)
    /**
     * Day of year from the D pattern, 1 to 365 or 366, used as the 1-based index into
     * verseswidget.
     */
    private val today = SimpleDateFormat("D").format(Date()).toInt()

    @Before
    fun portuguese() {
        // Android starts the Facebook SDK through its init provider; Robolectric starts no providers.
        @Suppress("DEPRECATION")
        com.facebook.FacebookSdk.apply { setApplicationId("0"); setClientToken("0"); sdkInitialize(app) }
        // Runs after the SDK setup, so every screen opens with acf and compra_noads already in
        // prefs.
        prefs.edit().putString("versaob", "acf").putBoolean("compra_noads", true).commit()
    }

    /** The title the screen shows for the verse of day [day] of the verseswidget list. */
    private fun expected(day: Int): String {
        // Entry [day] - 1 holds book|chapter|verse. The book's first two characters are its
        // 1-based number, so 43N gives 43 and the name at index 42 of livros_pt.
        val (book, chapter, verse) = app.resources.getStringArray(R.array.verseswidget)[day - 1].split("|")
        val name = app.resources.getStringArray(R.array.livros_pt)[book.substring(0, 2).toInt() - 1]
        // The title reads name - chapter.verse: text, for example João - 3.2: followed by that
        // verse's text.
        return "$name - $chapter.$verse: Texto do versículo $verse do capítulo $chapter de $name."
    }

    private fun open(): VerseDayActivity {
        val activity = Robolectric.buildActivity(VerseDayActivity::class.java).setup().get()
        // The options menu is read once and the result dropped, so the menu exists before the
        // tests click its items.
        shadowOf(activity).optionsMenu
        return activity
    }

    private fun shown(activity: VerseDayActivity) = activity.findViewById<TextView>(R.id.verseText).text.toString()

    @Test
    fun showsTheDaysVerseAndStepsDaysUnderTheirDates() {
        val activity = open()
        // The date label is searched from the decor view, so it is found wherever in the window
        // the screen places it.
        val label = activity.window.decorView.findViewById<TextView>(R.id.devotional_data)
        // The number of days in the current year, 365 or 366, used to wrap day numbers.
        val days = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_YEAR)
        // Formats today shifted by offset days as dd/MM, the form the label must show.
        fun date(offset: Int) = SimpleDateFormat("dd/MM").format(Date(System.currentTimeMillis() + offset * DateUtils.DAY_IN_MILLIS))
        assertEquals(expected(today), shown(activity))
        assertEquals(date(0), label.text.toString())

        shadowOf(activity).clickMenuItem(R.id.devocional_avancar)
        // Forward wraps past the year's end: today % days + 1 turns 366 of 366 into 1, and 100
        // into 101.
        assertEquals(expected(today % days + 1), shown(activity))
        assertEquals(date(1), label.text.toString())
        shadowOf(activity).clickMenuItem(R.id.devocional_voltar)
        // Two steps back from tomorrow land on yesterday.
        shadowOf(activity).clickMenuItem(R.id.devocional_voltar)
        // Day 1 wraps back to the last day of the year; otherwise the verse is that of today - 1.
        assertEquals(expected(if (today == 1) days else today - 1), shown(activity))
        assertEquals(date(-1), label.text.toString())
    }

    @Test
    fun remoteConfigChoosesTodaysVerse() {
        val date = SimpleDateFormat("yyyy-MM-dd").format(Date())
        // A malformed date before it is passed over.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("verseday" to
            "{\"verseday_date\":[\"15/12/2026\",\"$date\"],\"verseday_livro\":[\"01O\",\"43N\"],\"verseday_cap\":[1,3],\"verseday_ver\":[\"1\",\"2\"]}"))
        // Idled so the defaults are set before the screen reads them.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("João - 3.2: Texto do versículo 2 do capítulo 3 de João.", shown(open()))
    }

    @Test
    fun tapOpensTheReaderAtTheVerse() {
        val activity = open()
        // Tapping the verse stores its book code, chapter and verse under livro, cap and ver, then
        // starts the reader.
        activity.findViewById<TextView>(R.id.verseText).performClick()
        val (book, chapter, verse) = app.resources.getStringArray(R.array.verseswidget)[today - 1].split("|")
        assertEquals(book, prefs.getString("livro", null))
        assertEquals(chapter.toInt(), prefs.getInt("cap", 0))
        assertEquals(verse.toInt(), prefs.getInt("ver", 0))
        assertEquals(YourAppMainActivityDrawer::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun copyPutsTheVerseOnTheClipboard() {
        val activity = open()
        activity.findViewById<android.view.View>(R.id.copyButton).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip text is the title, then " - ", then the app name.
        assertEquals(expected(today) + " - " + app.getString(R.string.app_name), clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun shareSendsTheTextToTheChosenAppAndShareImageOpensTheImageScreen() {
        val target = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.mail"; name = "com.example.mail.Send" }
        }
        // Registering one handler for plain-text ACTION_SEND gives the share chooser dialog
        // exactly one entry, at position 0.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"), target)
        val activity = open()
        activity.findViewById<android.view.View>(R.id.shareButton).performClick()
        val chooser = ShadowDialog.getLatestDialog() as AlertDialog
        chooser.listView.performItemClick(chooser.listView.adapter.getView(0, null, chooser.listView), 0, 0)
        // The chosen entry's start is posted, so the looper is idled before that start is read.
        shadowOf(Looper.getMainLooper()).idle()
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals("com.example.mail.Send", sent.component?.className)
        // The shared text is the same title-and-app-name string that copy puts on the clipboard.
        assertEquals(expected(today) + " - " + app.getString(R.string.app_name), sent.getStringExtra(Intent.EXTRA_TEXT))

        activity.findViewById<android.view.View>(R.id.shareImageButton).performClick()
        val image = shadowOf(activity).nextStartedActivity
        val (book, chapter, verse) = app.resources.getStringArray(R.array.verseswidget)[today - 1].split("|")
        assertEquals(ShareImageActivity::class.java.name, image.component?.className)
        // The image screen gets book, chapter and verse as strings under livrod, capd and verd,
        // taken straight from the verseswidget entry.
        assertEquals(listOf(book, chapter, verse), listOf("livrod", "capd", "verd").map { image.getStringExtra(it) })
    }
}

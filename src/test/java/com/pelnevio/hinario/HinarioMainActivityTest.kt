/*
 * Robolectric tests of the hymn reader HinarioMainActivity, which shows the hymn named by the
 * "hino" hymnal code and the "hinoid" number in the "Options" preferences. Next and previous do
 * not redraw in place. They store the new number, finish the reader and start it again, so tap()
 * reads the outcome from the preferences and each further step needs a fresh open(). Hymnal "nc"
 * has 400 hymns, and numbers at or past its ends wrap round.
 */
package com.pelnevio.hinario

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.facebook.internal.FacebookInitProvider
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R as HR

@RunWith(RobolectricTestRunner::class)
class HinarioMainActivityTest {

    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE)

    /** Android starts the Facebook SDK's init provider (declared in the manifest) with the app; Robolectric does not. */
    @Before
    fun startFacebookSdk() {
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
    }

    /**
     * All keys are written before the build, since the reader reads them while it is created;
     * idling then runs what setup posted.
     */
    private fun open(hino: String, hinoId: Int, noAds: Boolean = false): HinarioMainActivity {
        prefs.edit().putString("hino", hino).putInt("hinoid", hinoId).putBoolean("compra_noads", noAds).commit()
        val activity = Robolectric.buildActivity(HinarioMainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Taps next or previous and returns the hymn number stored, checking the screen reopens itself. */
    private fun tap(activity: HinarioMainActivity, button: Int): Int {
        activity.findViewById<android.view.View>(button).performClick()
        // Moving means restarting: the old reader must be finishing and must have started a new
        // one.
        assertTrue(activity.isFinishing)
        assertEquals(HinarioMainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        return prefs.getInt("hinoid", 0)
    }

    @Test
    fun readsTheStoredHymnAndStepsToTheNext() {
        val activity = open("cc", 2)
        // The verses are one TextView, the first child of linear1, with the stanzas joined by a
        // newline.
        val text = activity.findViewById<LinearLayout>(HR.id.linear1).getChildAt(0) as TextView
        assertEquals("Primeira estrofe do hino 2 do hinário cc.\nSegunda estrofe do hino 2.", text.text.toString())
        assertEquals("Luz do caminho", activity.findViewById<TextView>(R.id.hinariotit_mode_button).text.toString())
        // Without the no-ads purchase the ad slot gets one view, the banner.
        assertEquals(1, activity.findViewById<FrameLayout>(HR.id.adLayout).childCount)

        // Next from 2 stores 3, and a new reader opened on 3 steps back to 2.
        assertEquals(3, tap(activity, HR.id.nextHino))
        assertEquals(2, tap(open("cc", 3), HR.id.prevHino))
    }

    @Test
    fun noAdsPurchaseHidesTheBanner() {
        assertEquals(0, open("cc", 1, noAds = true).findViewById<FrameLayout>(HR.id.adLayout).childCount)
    }

    @Test
    fun nextAndPreviousWrapAtTheHymnalsEnds() {
        // At the ends of nc's 400 hymns, next from 400 gives 1 and previous from 1 gives 400.
        assertEquals(1, tap(open("nc", 400), HR.id.nextHino))
        assertEquals(400, tap(open("nc", 1), HR.id.prevHino))
        // The screen reopens on the last hymn, which the hymnal holds.
        val last = Robolectric.buildActivity(HinarioMainActivity::class.java).setup().get()
        val text = last.findViewById<LinearLayout>(HR.id.linear1).getChildAt(0) as TextView
        assertEquals("Primeira estrofe do hino 400 do hinário nc.\nSegunda estrofe do hino 400.", text.text.toString())
    }

    @Test
    fun aNumberBeyondANewlyChosenHymnalWrapsInsteadOfClimbing() {
        prefs.edit().putString("hino", "cc").putInt("hinoid", 500).commit()
        val busca = Robolectric.buildActivity(HinarioBuscaActivity::class.java).setup().get()
        busca.findViewById<android.widget.RadioButton>(HR.id.radioNc).performClick()
        assertEquals("nc", prefs.getString("hino", ""))

        // With 500 stored in the 400-hymn nc, next wraps to 1 rather than 501, and previous goes
        // to 400 rather than 499.
        assertEquals(1, tap(open("nc", 500), HR.id.nextHino))
        assertEquals(400, tap(open("nc", 500), HR.id.prevHino))
    }

    @Test
    fun shareOffersTheSendTargetsAndSendsTheHymnAsText() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val mail = ComponentName("com.example.mail", "com.example.mail.Compose")
        pm.addActivityIfNotPresent(mail)
        // One registered activity accepting ACTION_SEND of text/plain is the single target the
        // share list must offer.
        pm.addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SEND).apply { addDataType("text/plain") })
        val activity = open("cc", 1)

        shadowOf(activity).clickMenuItem(R.id.hinario_share)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(1, dialog.listView.adapter.count)
        // Choosing the row sends explicitly to that component, with the verses plus one closing
        // line as the text.
        shadowOf(dialog.listView).performItemClick(0)

        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals(mail, sent.component)
        assertEquals("Primeira estrofe do hino 1 do hinário cc.\nSegunda estrofe do hino 1.\nCantor Cristão - Bíblia Offline",
            sent.getStringExtra(Intent.EXTRA_TEXT))
    }
}

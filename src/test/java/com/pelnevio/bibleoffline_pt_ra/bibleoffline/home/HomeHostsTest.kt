/*
 * Robolectric tests that start the home host, or its drawer variant, through HomeTestSupport.start
 * and check what the host does around the chapter. They cover routing push extras to another
 * activity, a bottom tab or a saved verse; the More list and drawer entries; the daily check that
 * ends an expired Apostolica purchase; banner and interstitial handling; the rating dialog on the
 * second start; and window flags. Each test writes the shared "Options" preferences before
 * starting, because the host reads them while it is created. Results are read back from those
 * preferences, from the intents recorded by the activity's shadow, or from the view tree. The
 * private helpers find the fragment the nav host is showing and collect dialog views by type.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth.PerfilFragment
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional.DevocionaisActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas.EventsMapFragment
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport.app
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport.idle
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport.list
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport.prefs
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport.start
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.moremenu.adapter.NotesAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.moremenu.model.MenuItemDto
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
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** What the hosts and the reading screen do around the chapter: push routing, entries, checks, ads, flags. */
@RunWith(RobolectricTestRunner::class)
class HomeHostsTest {

    /**
     * Gives the primary navigation fragment of the nav host's child manager, which is the
     * destination currently on screen. The !! fails the test at once if the host has no
     * nav_host_fragment.
     */
    private fun shown(host: android.app.Activity) =
        ((host as androidx.appcompat.app.AppCompatActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!)
            .childFragmentManager.primaryNavigationFragment

    /**
     * Builds an explicit intent for YourAppMainActivity and adds every pair as a string extra.
     * start needs the component set, because it loads the activity class from it.
     */
    private fun home(vararg extras: Pair<String, String>): Intent =
        Intent(app, YourAppMainActivity::class.java).apply { extras.forEach { putExtra(it.first, it.second) } }

    @Test
    fun aPushOpensTheScreenItNamesOrTheVerseItCarries() {
        // Written before any start, so every host created in this test sees escolheumenu as 2.
        prefs.edit().putInt("escolheumenu", 2).commit()
        // With classw "devocional" the host forwards straight to DevocionaisActivity. That shows
        // up as the next activity recorded by its shadow.
        val devotional = start(home("classw" to "devocional"))
        assertEquals(DevocionaisActivity::class.java.name, shadowOf(devotional).nextStartedActivity.component!!.className)

        // With "newplano" no activity is started; the bottom navigation selects the plans item
        // instead.
        val plans = start(home("classw" to "newplano"))
        assertEquals(R.id.plano_menu, plans.findViewById<BottomNavigationView>(R.id.navBottomView).selectedItemId)

        // The book, chapter and verse arrive as string extras. After idle they are saved as livro,
        // and as the ints cap = 3 and ver = 16. The verw extra is also removed from the activity's
        // intent.
        val verse = start(home("livrow" to "43N", "capw" to "3", "verw" to "16"))
        idle()
        assertEquals("43N", prefs.getString("livro", ""))
        assertEquals(3, prefs.getInt("cap", 0))
        assertEquals(16, prefs.getInt("ver", 0))
        assertFalse(verse.intent.hasExtra("verw"))
    }

    @Test
    fun theHostsListTheScreensNothingElseOpens() {
        // Default intent, so this is the bottom-navigation host showing the reading screen.
        val bottom = start()
        // Setting selectedItemId works like a user tap and shows the More list (mainLayout).
        bottom.findViewById<BottomNavigationView>(R.id.navBottomView).selectedItemId = R.id.more_menu
        idle()
        val more = bottom.findViewById<RecyclerView>(R.id.mainLayout)
        assertEquals(View.VISIBLE, more.visibility)
        // Row 1 starts an activity in another package, so only its class name can be checked;
        // Robolectric does not launch it.
        more.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.noteItem).performClick()
        assertEquals("com.pelnevio.hinario.HinarioMainActivity", shadowOf(bottom).nextStartedActivity.component!!.className)
        // The lessons open the teacher form until the user is a teacher.
        more.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.noteItem).performClick()
        assertTrue(shadowOf(bottom).nextStartedActivity.component!!.className.endsWith("sal.SalFormActivity"))
        // The same row read again after sal_professor is true starts an intent with tipo
        // "Professor" instead of the form.
        prefs.edit().putBoolean("sal_professor", true).commit()
        more.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.noteItem).performClick()
        assertEquals("Professor", shadowOf(bottom).nextStartedActivity.getStringExtra("tipo"))
        // Row 0 hides the More list and moves the nav host to EventsMapFragment.
        more.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.noteItem).performClick()
        idle()
        assertEquals(View.GONE, more.visibility)
        assertTrue(shown(bottom) is EventsMapFragment)
        bottom.findViewById<BottomNavigationView>(R.id.navBottomView).selectedItemId = R.id.perfil_menu
        idle()
        assertTrue(shown(bottom) is PerfilFragment)

        // The drawer host shows a 12-entry drawer and still loads the chapter into its reading
        // list (rvItems).
        val drawer = start(Intent(app, YourAppMainActivityDrawer::class.java))
        val entries = drawer.findViewById<RecyclerView>(R.id.drawerList)
        assertEquals(12, entries.adapter!!.itemCount)
        assertTrue(list(drawer).adapter!!.itemCount > 0)
    }

    /**
     * The adapter is built directly, so the rows can be chosen freely: a header row (last field
     * -1) and then a normal row.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real typefaces, as a device has: a bold one stays bold
    fun aMenuRowAfterAHeaderRowIsPlainAndUnpadded() {
        val host = start()
        val rows = listOf(MenuItemDto(null, "Seção", null, -1), MenuItemDto(null, "Perfil", null, 1))
        val adapter = NotesAdapter(rows, host) { _, _ -> }
        // A single holder is bound to row 0 and then to row 1, as RecyclerView does when it
        // recycles a holder. The second bind must undo the bold text and top padding left by the
        // header.
        val holder = adapter.createViewHolder(FrameLayout(host), 0)
        adapter.bindViewHolder(holder, 0)
        adapter.bindViewHolder(holder, 1)
        val title = holder.itemView.findViewById<TextView>(R.id.noteTitle)
        // Both real bold and faked bold are rejected; the native graphics mode is needed for
        // typeface.isBold to report the real font.
        assertFalse(title.typeface.isBold || title.paint.isFakeBoldText)
        assertEquals(0, title.paddingTop)
    }

    @Test
    fun theDailyApostolicaCheckEndsAnExpiredSubscription() {
        // A past lastday makes the daily check due on this start, with both purchase flags set.
        prefs.edit().putString("versaob", "apostolica").putBoolean("compra_apostolica", true)
            .putBoolean("compra_apostolica_ios", true).putString("lastday", "2016/01/01").commit()
        start()
        // The check clears compra_apostolica, even with the _ios flag still true. It moves versaob
        // back to "acf" and writes today's date as yyyy/MM/dd in Locale.US.
        assertFalse(prefs.getBoolean("compra_apostolica", true))
        assertEquals("acf", prefs.getString("versaob", ""))
        assertEquals(SimpleDateFormat("yyyy/MM/dd", Locale.US).format(Date()), prefs.getString("lastday", ""))
    }

    @Test
    fun adsAreRequestedUnlessRemovedAndASearchWaitsForTheInterstitial() {
        // Remote Config defaults are what getString returns when nothing has been fetched, so
        // ninterstitial reads as "10".
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("ninterstitial" to "10"))
        val withAds = start()
        val banner = withAds.findViewById<FrameLayout>(R.id.RelativeLayoutAD)
        assertEquals(View.VISIBLE, banner.visibility)
        // The banner container holds an AdView as its first child, created with the
        // banner_principal unit id.
        assertEquals(withAds.getString(R.string.banner_principal), (banner.getChildAt(0) as AdView).adUnitId)
        // Every search shows an interstitial first; none is served, so the search opens at once.
        HomeTestSupport.reading(withAds).onOptionsItemSelected(RoboMenuItem(R.id.imagebusca))
        assertEquals(NewBuscaActivity::class.java.name, shadowOf(withAds).nextStartedActivity.component!!.className)

        // compra_noads true before a new start makes that host hide the ad container (GONE).
        prefs.edit().putBoolean("compra_noads", true).commit()
        val noAds = start()
        assertEquals(View.GONE, noAds.findViewById<View>(R.id.RelativeLayoutAD).visibility)
    }

    @Test
    fun theSecondOpeningAsksForARatingAndALowOneForFeedbackByEmail() {
        // The first start shows no dialog at all.
        start()
        assertNull(ShadowDialog.getLatestDialog())
        val second = start()
        // The second start shows the rating dialog. Its views are found by type, since only the
        // dialog buttons have ids here.
        val rating = ShadowDialog.getLatestDialog() as AlertDialog
        // A rating of 2 confirmed with the positive button replaces the rating dialog with a
        // feedback dialog that has a text field.
        rating.window!!.decorView.findViewsOf<RatingBar>().first().rating = 2f
        rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val feedback = ShadowDialog.getLatestDialog() as AlertDialog
        feedback.window!!.decorView.findViewsOf<EditText>().first().setText("Letra maior")
        feedback.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The typed text becomes EXTRA_TEXT of an intent wrapped in a chooser, sent to a fixed
        // address in EXTRA_EMAIL.
        val mail = shadowOf(second).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, mail.action)
        val sent = mail.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Letra maior", sent.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("contact@verses.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
    }

    @Test
    fun fullscreenAndKeepScreenOnFollowTheirPrefs() {
        // full = 1 and power = 1 are read when the window is set up. Each flag is checked with a
        // bit mask, since other flags may also be set.
        prefs.edit().putInt("full", 1).putInt("power", 1).commit()
        val flags = start().window.attributes.flags
        assertTrue(flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertTrue(flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
    }

    /**
     * Lists this view and then all of its descendants, depth first in child order. A plain View
     * gives only itself.
     */
    private fun View.all(): List<View> =
        listOf(this) + if (this is android.view.ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()

    /**
     * Keeps tree order, so first() gives the first match in a depth-first walk.
     */
    private inline fun <reified T : View> View.findViewsOf(): List<T> = all().filterIsInstance<T>()
}

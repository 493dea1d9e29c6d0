/*
 * Robolectric tests of CheckPlanoActivity as it is reached from the ReflexaoTextoActivityAnimation
 * overview of the "cronologica" plan. Progress lives in the "Options" preferences.
 * "cronologica_date" holds the start time, and "cronologica_<day>_<item>" marks an item read, so
 * today's day index is the number of whole days since that start. The overview opens the check
 * screen for request 99. The check screen answers in one of two ways. RESULT_OK moves the
 * overview's pager. Code 365 with a "restart" extra comes after the check screen has rewritten the
 * start date, and it makes the overview start itself again.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.model.PlanoItem
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Date

/** Days left and catch-up: CheckPlanoActivity, opened from a plan's overview for its result. */
@RunWith(RobolectricTestRunner::class)
class CheckPlanoActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("Options", Context.MODE_PRIVATE)
    /**
     * Milliseconds in a day, used to move the start date back by whole days.
     */
    private val day = 86400000L

    @Before
    fun startedThreeDaysAgoWithOnlyTheFirstDayRead() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // commit() writes synchronously, so the screens created afterwards read this state.
        // Starting three days ago makes today day index 3, with only day index 0 read.
        prefs.edit().putLong("cronologica_date", System.currentTimeMillis() - 3 * day).putBoolean("cronologica_0_0", true).commit()
    }

    /**
     * Runs the tasks posted to the main looper, so lists and texts are filled in before they are
     * checked.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun overview(): ReflexaoTextoActivityAnimation {
        val intent = Intent(app, ReflexaoTextoActivityAnimation::class.java)
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, "cronologica")
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO, "Bíblia cronológica")
        return Robolectric.buildActivity(ReflexaoTextoActivityAnimation::class.java, intent).setup().visible().get().also { idle() }
    }

    /** The overview's days-left button, and the screen it opens (request 99). */
    private fun check(overview: ReflexaoTextoActivityAnimation): CheckPlanoActivity {
        overview.findViewById<TextView>(R.id.diasfaltaplano).performClick()
        // The click starts the check screen for a result. Its recorded intent is reused to build
        // that screen, so the check screen gets exactly the extras the overview put in.
        val started = shadowOf(overview).nextStartedActivityForResult
        assertEquals(99, started.requestCode)
        return Robolectric.buildActivity(CheckPlanoActivity::class.java, started.intent).setup().visible().get().also { idle() }
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Whole days from the stored start to now. After a restart or a jump, this equals the day
     * index that became today.
     */
    private fun daysSinceStart() = ResourceUtils.daysBetween(Date(prefs.getLong("cronologica_date", 0)), Date())

    @Test
    fun restartsFromTheFirstMissedDayOrJumpsMarkingTheDaysDone() {
        val overview = overview()
        assertEquals("2 dias em atraso", text(overview, R.id.diasfaltaplano))
        val check = check(overview)
        assertEquals("Bíblia cronológica", text(check, R.id.titleText))
        // One day read out of four (index 0 of indices 0 to 3) gives 25%.
        assertEquals("Dia 4 de 4 · 25% concluído", text(check, R.id.subtitleText))
        // Day indices 1 and 2 are unread. Today, index 3, is not counted as missed, so the list
        // has two rows.
        assertEquals("2 dias não lidos", text(check, R.id.missedDaysText))
        assertEquals(2, check.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)

        // Restart: the first missed day (day 2, index 1) becomes today.
        check.findViewById<TextView>(R.id.restartButton).performClick()
        // Restarting at day index 1 moves the start date back to exactly one day ago.
        assertEquals(1, daysSinceStart())
        assertEquals(365, shadowOf(check).resultCode)
        assertTrue(shadowOf(check).resultIntent.getBooleanExtra("restart", false))

        // Jump to day 3 (index 2): its readings and those before it are done, and it is today.
        val again = check(overview())
        again.findViewById<TextView>(R.id.showDaysButton).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        assertTrue((0..2).all { prefs.getBoolean("cronologica_${it}_0", false) })
        assertEquals(2, daysSinceStart())
        assertEquals(365, shadowOf(again).resultCode)
    }

    @Test
    fun todaysReadingDoneDoesNotHideAnEarlierMissedDay() {
        // Started two days ago, today's day 3 read as well: day 2 alone is missed.
        prefs.edit().putLong("cronologica_date", System.currentTimeMillis() - 2 * day).putBoolean("cronologica_2_0", true).commit()
        val overview = overview()
        // Indices 0 and 2 are read and index 2 is today, so only index 1 counts, even though a
        // read day comes after it.
        assertEquals("1 dias em atraso", text(overview, R.id.diasfaltaplano))
        assertEquals("1 dias não lidos", text(check(overview), R.id.missedDaysText))
    }

    @Test
    fun aMissedDayTappedOpensOnTheOverviewAndARestartReloadsIt() {
        val overview = overview()
        val check = check(overview)
        val missed = check.findViewById<RecyclerView>(R.id.recyclerView)
        // Scrolling binds row 1 before it is clicked. The list holds day indices 1 and 2, so row 1
        // is day index 2.
        missed.scrollToPosition(1)
        idle()
        missed.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(check).resultCode)
        val request = Intent(app, CheckPlanoActivity::class.java)
        // A bare intent naming the check screen is passed as the request, so that Robolectric
        // routes the result to the overview's pending request.
        shadowOf(overview).receiveResult(request, shadowOf(check).resultCode, shadowOf(check).resultIntent)
        // Page 2 is the tapped missed day, index 2.
        assertEquals(2, overview.findViewById<ViewPager>(R.id.tabanim_viewpager).currentItem)

        // On the restart result, the overview finishes and starts a new instance of itself, which
        // reloads the moved start date.
        shadowOf(overview).receiveResult(request, 365, Intent().putExtra("restart", true))
        assertTrue(overview.isFinishing)
        assertEquals(ReflexaoTextoActivityAnimation::class.java.name, shadowOf(overview).nextStartedActivity.component?.className)
    }

    @Test
    fun aPlanWithoutDaysIsAtZeroPercent() {
        // Items handed in without the day count: no days, and no division by zero.
        val intent = Intent(app, CheckPlanoActivity::class.java)
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, "internet_boasvindas")
            .putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_MODEL, arrayListOf(PlanoItem()))
        // visible() is not called here: only the views' initial values are read.
        val check = Robolectric.buildActivity(CheckPlanoActivity::class.java, intent).setup().get()
        assertEquals(0, check.findViewById<android.widget.ProgressBar>(R.id.progressBar).progress)
        assertTrue(text(check, R.id.subtitleText).endsWith("0% concluído"))
    }
}

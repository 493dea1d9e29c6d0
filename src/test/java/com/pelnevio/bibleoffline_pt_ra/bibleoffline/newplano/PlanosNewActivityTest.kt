/*
 * Drives the plans hub the way a user reaches it: the home screen's bottom navigation starts it,
 * and the test rebuilds the started intent into a live activity. The helpers read the visible
 * RecyclerView rows as text, so each assertion compares what the adapters bound. The first test
 * walks the featured, category and all-plans lists and follows a category tap into a plan
 * overview. The second writes a started plan into the "Options" preferences before opening, so the
 * My plans tab has a row to show.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.content.Context
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The plans hub (nav destination plano_menu of the home hosts). */
@RunWith(RobolectricTestRunner::class)
class PlanosNewActivityTest {

    /** The home's plans tab (nav destination plano_menu) starts the hub. */
    private fun open(): PlanosNewActivity {
        val home = HomeTestSupport.start()
        // Selecting the item only queues work; the hub is started once the main looper runs.
        home.findViewById<BottomNavigationView>(R.id.navBottomView).selectedItemId = R.id.plano_menu
        idle()
        // Robolectric records started activities and does not launch them, so the recorded intent
        // is taken and built by hand, with exactly the extras the home put in.
        val hub = shadowOf(home).nextStartedActivity
        assertEquals(PlanosNewActivity::class.java.name, hub.component?.className)
        // The idle after setup lets the lists bind their rows before the assertions read the
        // children.
        return Robolectric.buildActivity(PlanosNewActivity::class.java, hub).setup().visible().get().also { idle() }
    }

    /**
     * Runs every task queued on the paused main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Reads childCount, which counts the attached child views, not the adapter's items; `text`
     * picks which TextView of each row is read.
     */
    private fun rows(activity: PlanosNewActivity, id: Int, text: Int = R.id.planTitle): List<String> {
        val list = activity.findViewById<RecyclerView>(id)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(text).text.toString() }
    }

    @Test
    fun browsesFeaturedCategoriesAndAllPlansAndPicksACategory() {
        val activity = open()
        // Featured: Remote Config "plano_destaque" is empty here, so the default list stands.
        assertEquals(listOf("A Bíblia em um ano", "Bíblia cronológica", "Conhecendo Jesus", "Casamento"), rows(activity, R.id.recDestaque))
        assertEquals(listOf("Bíblia toda", "Jesus", "Família"), rows(activity, R.id.recCategorias))
        assertEquals(listOf("A Bíblia em um ano", "Bíblia cronológica"), rows(activity, R.id.recCategoriasSel))
        assertEquals(5, rows(activity, R.id.recTodos).size)

        // Child 2 is the third category, "Família", as the list asserted above shows.
        activity.findViewById<RecyclerView>(R.id.recCategorias).getChildAt(2).performClick()
        idle()
        assertEquals("Família", activity.findViewById<TextView>(R.id.section_label3).text.toString())
        assertEquals(listOf("Casamento"), rows(activity, R.id.recCategoriasSel))

        activity.findViewById<RecyclerView>(R.id.recCategoriasSel).getChildAt(0).performClick()
        // The plan row starts the overview, and only that intent is checked: plan code and title
        // travel as extras.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ReflexaoTextoActivityAnimation::class.java.name, next.component?.className)
        assertEquals("marriage", next.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO))
        assertEquals("Casamento", next.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO))
    }

    @Test
    fun myPlansShowTheStartedPlansWithTheirProgress() {
        // The start is stored as "<plan>_date" in epoch millis, and done items as
        // "<plan>_<day>_<item>" booleans; here days 0 and 1 of "marriage" are marked done.
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE).edit()
            .putLong("marriage_date", System.currentTimeMillis() - 86400000L)
            .putBoolean("marriage_0_0", true).putBoolean("marriage_1_0", true).commit()
        val activity = open()
        // Tab 1 is My plans; its list binds only after the idle.
        activity.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        idle()

        assertEquals(listOf("Casamento"), rows(activity, R.id.recMyPlanos))
        // 2 of the plan's 3 days are done: 66 %, rounded down.
        assertEquals(listOf("66% concluído"), rows(activity, R.id.recMyPlanos, R.id.planDescription))
    }
}

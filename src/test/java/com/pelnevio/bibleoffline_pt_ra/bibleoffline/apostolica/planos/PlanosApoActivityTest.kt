/*
 * Tests the apostolic plans list: its all and favourites tabs, the tab remembered in aba_planos, a
 * tap opening a plan, and search over title and description. A plan counts as a favourite once it
 * has a saved progress flag. titles idles the main looper and reads each row's planTitle, so every
 * row must be bound or the read fails.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos

import android.content.Context
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PlanosApoActivityTest {
    /**
     * A getter, so each use fetches the Options preferences afresh.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE)

    private fun launch() = Robolectric.buildActivity(PlanosApoActivity::class.java).setup().get()

    private fun titles(activity: PlanosApoActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Idling first lets the adapter's update and the layout finish before the rows are read.
        ShadowLooper.idleMainLooper()
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.planTitle).text.toString()
        }
    }

    @Test
    fun favouritesTabShowsThePlansWithSavedProgressAndIsRememberedAndATapOpensThePlan() {
        // One progress flag under apo_cartas is enough to put Cartas de Paulo among the
        // favourites.
        prefs.edit().putBoolean("apo_cartas_2_0", true).commit()
        val activity = launch()
        // The all tab starts with all three plans.
        assertEquals(listOf("Atos dos Apóstolos", "Cartas de Paulo", "Os doze apóstolos"), titles(activity))

        activity.findViewById<android.view.View>(R.id.favoritesButton).performClick()
        assertEquals(listOf("Cartas de Paulo"), titles(activity))
        // Choosing favourites stores 1 in aba_planos.
        assertEquals(1, prefs.getInt("aba_planos", 0))

        // A second activity opens on the stored tab and shows only the favourite.
        val again = launch()
        assertEquals(listOf("Cartas de Paulo"), titles(again))
        // A tap opens that plan.
        again.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val plan = shadowOf(again).nextStartedActivity
        assertEquals(PlanosApoActivityAnimation::class.java.name, plan.component?.className)
        // The plan's key and title reach the next screen as extras.
        assertEquals("apo_cartas", plan.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO))
        assertEquals("Cartas de Paulo", plan.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO))
        again.findViewById<android.view.View>(R.id.allButton).performClick()
        assertEquals(3, titles(again).size)
        // The all tab writes 0 back. The default of 1 in this read shows that the value really was
        // written.
        assertEquals(0, prefs.getInt("aba_planos", 1))
    }

    @Test
    fun searchFiltersByTitleOrDescriptionAndClosingItShowsAllAgain() {
        val activity = launch()
        val menu = shadowOf(activity).optionsMenu
        val search = menu.findItem(R.id.action_search)
        search.expandActionView()
        (search.actionView as SearchView).setQuery("EPÍSTOLAS", false)
        assertEquals(listOf("Cartas de Paulo"), titles(activity))
        (search.actionView as SearchView).setQuery("apóstolos", false)
        // Lower-case apóstolos matches both titles, Apóstolos and apóstolos alike.
        assertEquals(listOf("Atos dos Apóstolos", "Os doze apóstolos"), titles(activity))
        search.collapseActionView()
        // Collapsing the search clears the filter and shows all three plans again.
        assertEquals(3, titles(activity).size)
    }
}

/*
 * Checks the online plans list, built from two Remote Config JSON values read by position:
 * "planos_online_destaque" gives each plan's code and day count, "planos_online_texto" its title
 * and description at the same index. The test sets them as defaults and idles before opening, so
 * the list sees them. Search goes through the SearchView in the options menu. Each row tap is
 * checked by the intent it starts, which depends on the plan's code.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.PlanosApoActivityAnimation
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.BoasVindasAnimation
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.plano.PlanoDefault
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The online plans: the catalogue comes from Remote Config. */
@RunWith(RobolectricTestRunner::class)
class SearchPlanoActivityTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup and visible, then an idle so the list adapter binds its rows.
     */
    private fun open(): SearchPlanoActivity =
        Robolectric.buildActivity(SearchPlanoActivity::class.java).setup().visible().get().also { idle() }

    private fun list(activity: SearchPlanoActivity) = activity.findViewById<RecyclerView>(R.id.planosRecyclerView)

    private fun titles(activity: SearchPlanoActivity): List<String> = list(activity).let { l ->
        (0 until l.childCount).map { l.getChildAt(it).findViewById<TextView>(R.id.planTitle).text.toString() }
    }

    /**
     * Expanding the menu item creates the SearchView; setQuery with submit set to true fires its
     * listener.
     */
    private fun search(activity: SearchPlanoActivity, query: String) {
        val item = shadowOf(activity).optionsMenu.findItem(R.id.action_search)
        item.expandActionView()
        (item.actionView as SearchView).setQuery(query, true)
        idle()
    }

    /**
     * Each tap takes the next started intent off the queue, so taps must be read in the order they
     * happen.
     */
    private fun tap(activity: SearchPlanoActivity, row: Int): Intent {
        list(activity).getChildAt(row).performClick()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun listsTheOnlinePlansSearchesThemAndOpensEachKindOfPlan() {
        // The arrays line up by index: entry 2 is code "internet_boasvindas", title "Boas-vindas",
        // description "Primeiros passos" and day count 3.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(
            "planos_online_destaque" to """{"string_cod":["default","apo_oracao","internet_boasvindas","cronologica"],
                "destaque":[],"date_cod":[1,5,3,4],"cat_list":[],"cat_cod":[]}""",
            "planos_online_texto" to """{"string_titulo":["Plano padrão","Oração apostólica","Boas-vindas","Bíblia cronológica"],
                "string_descricao":["Comece aqui","Ore com a igreja","Primeiros passos","Na ordem dos fatos"],"string_cat":[]}"""))
        // setDefaultsAsync returns a Task; the idle lets it complete.
        idle()
        val activity = open()
        assertEquals(listOf("Plano padrão", "Oração apostólica", "Boas-vindas", "Bíblia cronológica"), titles(activity))

        // The search matches the start of a title or a description, in any case.
        search(activity, "primeiros")
        assertEquals(listOf("Boas-vindas"), titles(activity))
        // Collapsing the search clears the filter and brings back all four rows.
        shadowOf(activity).optionsMenu.findItem(R.id.action_search).collapseActionView()
        idle()
        assertEquals(4, titles(activity).size)

        val default = tap(activity, 0)
        assertEquals(PlanoDefault::class.java.name, default.component?.className)
        // Masking with the flag checks that CLEAR_TOP is set, whatever other flags the intent has.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, default.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP)

        val apostolica = tap(activity, 1)
        assertEquals(PlanosApoActivityAnimation::class.java.name, apostolica.component?.className)
        // The "apo_oracao" plan opens the apostolic plans screen, with its code as an extra.
        assertEquals("apo_oracao", apostolica.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO))

        val online = tap(activity, 2)
        assertEquals(BoasVindasAnimation::class.java.name, online.component?.className)
        assertEquals("internet_boasvindas", online.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO))
        assertEquals("Primeiros passos", online.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_DESCRICAO))
        // The day count travels as the string "3", taken from date_cod entry 2.
        assertEquals("3", online.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL))
        // Both flags stand (the second no longer overwrites the first).
        val flags = Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_NEW_TASK
        assertEquals(flags, online.flags and flags)

        val builtIn = tap(activity, 3)
        // A code that matches a built-in plan opens the built-in overview with its title.
        assertEquals(ReflexaoTextoActivityAnimation::class.java.name, builtIn.component?.className)
        assertEquals("Bíblia cronológica", builtIn.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO))
    }

    @Test
    fun withoutACatalogueTheListAndItsSearchStayEmpty() {
        // With no Remote Config values the adapter has zero items, and a search over nothing still
        // gives zero without failing.
        val activity = open()
        assertEquals(0, list(activity).adapter!!.itemCount)
        search(activity, "plano")
        assertEquals(0, list(activity).adapter!!.itemCount)
    }
}

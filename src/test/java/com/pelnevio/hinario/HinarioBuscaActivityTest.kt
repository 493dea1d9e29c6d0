/*
 * Robolectric tests of hymn search, whose screens pass their state through the shared "Options"
 * preferences. HinarioBuscaActivity stores the hymnal ("hino") and the query ("textpesq").
 * HinarioBuscaResultActivity, built here with no intent, lists the matching hymns from those keys.
 * A tapped row stores "hinoid" and opens the reader. The result list is given a size by hand,
 * since a RecyclerView that was never laid out creates no rows to find.
 */
package com.pelnevio.hinario

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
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
import com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R as HR

@RunWith(RobolectricTestRunner::class)
class HinarioBuscaActivityTest {

    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE)

    /** Android starts the Facebook SDK's init provider (declared in the manifest) with the app; Robolectric does not. */
    @Before
    fun startFacebookSdk() {
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
    }

    /**
     * Runs the work posted to the main looper so far, which Robolectric holds back until this
     * call.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Depth-first search for the first SearchView under a view; starting from the decor view it
     * covers the whole window. Null when none is found.
     */
    private fun searchView(view: View): SearchView? = view as? SearchView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { searchView(group.getChildAt(it)) } }

    private fun results(): Pair<HinarioBuscaResultActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(HinarioBuscaResultActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(HR.id.resultList)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return activity to list
    }

    @Test
    fun choosesTheHymnalAndListsTheHymnsMatchingTheTypedQuery() {
        prefs.edit().putString("hino", "cc").commit()
        val reader = Robolectric.buildActivity(HinarioMainActivity::class.java).setup().get()
        shadowOf(reader).clickMenuItem(R.id.hinario_pesquisa)
        val intent = shadowOf(reader).nextStartedActivity
        val busca = Robolectric.buildActivity(HinarioBuscaActivity::class.java, intent).setup().get()
        idle()
        assertTrue(busca.findViewById<RadioButton>(HR.id.radioCc).isChecked)
        busca.findViewById<RadioButton>(HR.id.radioHcc).performClick()
        // The click must store the new hymnal at once, under the key the other screens read.
        assertEquals("hcc", prefs.getString("hino", ""))

        // Passing true submits the query, which must be stored and must open the result screen.
        searchView(busca.window.decorView)!!.setQuery("estrofe do hino 4 do", true)
        assertEquals("estrofe do hino 4 do", prefs.getString("textpesq", ""))
        assertEquals(HinarioBuscaResultActivity::class.java.name, shadowOf(busca).nextStartedActivity.component?.className)

        val (result, list) = results()
        // In hymnal hcc only hymn 4 matches this verse text, and its row shows the number and the
        // title.
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("4. Canto de louvor", row.findViewById<TextView>(HR.id.noteText).text.toString())
        row.findViewById<View>(HR.id.noteCard).performClick()
        assertEquals(4, prefs.getInt("hinoid", 0))
        assertEquals(HinarioMainActivity::class.java.name, shadowOf(result).nextStartedActivity.component?.className)
    }

    @Test
    fun aBlankQueryListsNoHymn() {
        // A query of two spaces, with realpesq true, must list no hymn.
        prefs.edit().putString("hino", "cc").putString("textpesq", "  ").putBoolean("realpesq", true).commit()
        assertEquals(0, results().second.adapter!!.itemCount)
    }
}

/*
 * Robolectric test of the hymnal index HinarioTabMainActivity, opened from the reader's title
 * button. A ViewPager holds two pages, a grid of hymn numbers and a list of titles. Each page is a
 * RecyclerView listing every hymn of the stored hymnal. Tapping an entry on either page stores
 * that hymn's number under "hinoid" in the "Options" preferences and starts the reader, which
 * opens on it.
 */
package com.pelnevio.hinario

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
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
class HinarioTabMainActivityTest {

    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE)

    /** Android starts the Facebook SDK's init provider (declared in the manifest) with the app; Robolectric does not. */
    @Before
    fun startFacebookSdk() {
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The laid-out list of the number grid (grid = true) or of the title list. */
    private fun page(index: HinarioTabMainActivity, grid: Boolean): RecyclerView {
        idle()
        val list = index.supportFragmentManager.fragments.map { it.requireView() as RecyclerView }
            .single { (it.layoutManager is GridLayoutManager) == grid }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list
    }

    @Test
    fun indexListsTheHymnalByNumberAndTitleAndOpensTheTappedHymn() {
        // Hymnal nc has 400 hymns, the count both pages must show.
        prefs.edit().putString("hino", "nc").commit()
        val reader = Robolectric.buildActivity(HinarioMainActivity::class.java).setup().get()
        idle()
        reader.findViewById<TextView>(R.id.hinariotit_mode_button).performClick()
        val intent = shadowOf(reader).nextStartedActivity
        assertEquals(HinarioTabMainActivity::class.java.name, intent.component?.className)

        val index = Robolectric.buildActivity(HinarioTabMainActivity::class.java, intent).setup().get()
        val pager = index.findViewById<ViewPager>(HR.id.view_pager)
        val grid = page(index, grid = true)
        assertEquals(400, grid.adapter!!.itemCount)
        // Grid position 2 is hymn 3, since positions count from hymn 1 at 0.
        grid.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(3, prefs.getInt("hinoid", 0))
        assertEquals(HinarioMainActivity::class.java.name, shadowOf(index).nextStartedActivity.component?.className)

        pager.currentItem = 1
        val titles = page(index, grid = false)
        assertEquals(400, titles.adapter!!.itemCount)
        // Title row 1 is hymn 2, Luz do caminho.
        val row = titles.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Luz do caminho", row.findViewById<TextView>(R.id.bookTitle).text.toString())
        row.performClick()
        assertEquals(2, prefs.getInt("hinoid", 0))
        assertEquals(HinarioMainActivity::class.java.name, shadowOf(index).nextStartedActivity.component?.className)
    }
}

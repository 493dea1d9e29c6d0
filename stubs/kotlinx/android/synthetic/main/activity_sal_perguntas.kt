// Stand-in for Kotlin Android Extensions' synthetic view properties of layout activity_sal_perguntas (the plugin is
// gone in Kotlin 2): each view of the layout that the code names, found by its id.
package kotlinx.android.synthetic.main.activity_sal_perguntas

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * Looked up on every access; the plugin cached found views.
 */
val Activity.tabLayout: TabLayout get() = findViewById(R.id.tabLayout)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.viewPager: ViewPager get() = findViewById(R.id.viewPager)

// Stand-in for Kotlin Android Extensions' synthetic view properties of layout activity_sal_main (the plugin is gone
// in Kotlin 2): each view of the layout that the code names, found by its id.
package kotlinx.android.synthetic.main.activity_sal_main

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * Looked up on every access; the plugin cached found views.
 */
val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val Activity.frameLayout: FrameLayout get() = findViewById(R.id.frameLayout)
val Activity.button: View get() = findViewById(R.id.button)

// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_hinario_main
// (kotlinx.android.synthetic, gone in Kotlin 2): each view of the layout by its id.
package kotlinx.android.synthetic.main.activity_hinario_main

import android.app.Activity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R

/**
 * Each access calls findViewById again; the plugin's properties cache the view.
 */
val Activity.hinarioLayout: RelativeLayout get() = findViewById(R.id.hinarioLayout)
val Activity.linear1: LinearLayout get() = findViewById(R.id.linear1)
val Activity.adLayout: FrameLayout get() = findViewById(R.id.adLayout)
val Activity.nextHino: Button get() = findViewById(R.id.nextHino)
val Activity.prevHino: Button get() = findViewById(R.id.prevHino)

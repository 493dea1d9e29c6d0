/*
 * start drives the app through four states and saves each one with save: the launcher screen, the
 * home after the launcher's confirm button, the home with its first verse tapped, and the home
 * with its drawer open. open builds any activity named in an intent through Robolectric's
 * lifecycle. save idles the main looper first, so pending layout and posted work appear in the
 * picture.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import org.robolectric.RuntimeEnvironment
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport
import java.io.File

/**
 * The start (README): launches the app the way Android does, from the manifest's MAIN/LAUNCHER
 * intent, follows the screens it leads to, and saves a PNG of each to target/screens/.
 * Run with `mvn test -Dtest=AppStart`; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    private fun save(activity: Activity, name: String) {
        ShadowLooper.idleMainLooper()
        val decor = activity.window.decorView
        // coerceAtLeast(1) keeps createBitmap from rejecting a window that has not been laid out
        // and so has a size of 0.
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val dir = File("target/screens").apply { mkdirs() }
        // The path is relative to the working directory, so the files land under the target folder
        // of the directory the test runs from.
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: target/screens/$name.png (${activity.javaClass.simpleName})")
    }

    private fun open(intent: Intent): Activity {
        val className = intent.component!!.className
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(className) as Class<Activity>
        // setup runs the lifecycle through resume, and visible attaches the window so the decor
        // view gets a size to draw.
        return Robolectric.buildActivity(type, intent).setup().visible().get()
    }

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // single asserts that exactly one activity answers the launcher intent.
        val launcher = context.packageManager.queryIntentActivities(main, 0).single().activityInfo
        val first = open(Intent(main).setClassName(launcher.packageName, launcher.name))
        save(first, "1-launcher")

        first.findViewById<android.view.View>(R.id.confirmButton).performClick()
        // The activity started by the confirm button is handed to HomeTestSupport, which starts it
        // as the home.
        val home = HomeTestSupport.start(shadowOf(first).nextStartedActivity)
        save(home, "2-home")

        // The reading screen: tap the first verse, which opens the verse panel with the colour markers.
        val verse = HomeTestSupport.list(home).findViewHolderForAdapterPosition(0)!!.itemView
        verse.performClick()
        // The same home activity is saved again, now showing the tapped verse.
        save(home, "3-verse-selected")

        // The drawer's entries: the Bible, the plans, the profile and the screens nothing else opens.
        home.findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawer_layout).openDrawer(androidx.core.view.GravityCompat.START, false)
        save(home, "4-drawer")
    }
}

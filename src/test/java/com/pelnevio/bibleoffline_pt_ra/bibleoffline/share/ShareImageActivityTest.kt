/*
 * Checks the screen that draws verses into an image and shares it. The first test opens it for one
 * verse, given as book, chapter and verse extras, and presses send. It then follows the chooser's
 * send intent to the PNG that the FileProvider exposes under the cache's images folder. The second
 * test selects two verses on the home list and opens sharing from the repeat button's dialog. It
 * then compares that bitmap with one drawn for the same range given directly.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.share

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport.idle
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport.list
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport.prefs
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport.start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import com.pelnevio.bibleoffline_ru_synodal_1876.R

@RunWith(RobolectricTestRunner::class)
class ShareImageActivityTest {

    @Test
    fun theGivenVerseIsDrawnAndSharedAsAPng() {
        val app = RuntimeEnvironment.getApplication()
        // FileProvider keeps each authority's roots in a static cache, which still holds an earlier test's data folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val intent = Intent(app, ShareImageActivity::class.java)
            .putExtra("livrod", "01O").putExtra("capd", "2").putExtra("verd", "3")
        val activity = Robolectric.buildActivity(ShareImageActivity::class.java, intent).setup().get()

        activity.findViewById<Button>(R.id.shareImageSend).performClick()

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/png", send.type)
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.pelnevio.bibleoffline_ru_synodal_1876.provider", uri.authority)
        // The shared URI is mapped back to a file by its last path segment under cacheDir/images,
        // the folder the provider serves.
        val png = BitmapFactory.decodeFile(java.io.File(activity.cacheDir, "images/" + uri.lastPathSegment).path)
        // The image is drawn 1080 pixels wide.
        assertEquals(1080, png.width)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real drawing, so the images can be compared
    fun severalSelectedVersesAreAllDrawn() {
        // Home opens at chapter 3, verse 1, so list rows 1 and 2 clicked below are expected to be
        // verses 2 and 3.
        prefs.edit().putString("livro", "19O").putInt("cap", 3).putInt("ver", 1).commit()
        val home = start()
        // Each click selects one verse, and idle() after each lets the selection settle before the
        // next click.
        for (row in 1..2) {
            list(home).findViewHolderForAdapterPosition(row)!!.itemView.performClick()
            idle()
        }
        home.findViewById<View>(R.id.btnrepeticao).performClick()
        idle()
        // Item 2 of the repeat button's dialog starts the share screen with the current selection.
        shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(2)
        idle()
        // Builds the share screen from an intent and returns its drawn bitmap.
        fun drawn(intent: Intent) = Robolectric.buildActivity(ShareImageActivity::class.java, intent).setup().get().image

        val selection = drawn(shadowOf(home).nextStartedActivity)
        val verses2to3 = Intent(home, ShareImageActivity::class.java)
            .putExtra("livrod", "19O").putExtra("capd", "3").putExtra("verd", "2-3")
        // sameAs compares pixels, so the selection must draw exactly like the range 2-3 given
        // directly in the extras.
        assertTrue(selection.sameAs(drawn(verses2to3)))
    }
}

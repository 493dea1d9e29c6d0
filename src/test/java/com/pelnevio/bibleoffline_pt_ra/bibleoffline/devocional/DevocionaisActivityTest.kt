/*
 * Feeds a two-item devotional list through Remote Config defaults. It then checks that the screen
 * lists both items and that tapping the second card opens that card's link in the web view screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DevocionaisActivityTest {

    @Test
    fun listsTheRemoteDevotionalsAndATapOpensTheLink() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // The defaults hold a JSON array of objects with comment, link and tipo, stored under the
        // devocionais key.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("devocionais" to
            "[{\"comment\":\"Confiança\",\"link\":\"https://devocional.example/1\",\"tipo\":\"1\"}," +
            "{\"comment\":\"Gratidão\",\"link\":\"https://devocional.example/2\",\"tipo\":\"2\"}]"))
        // setDefaultsAsync completes through posted work, so the looper is idled before the screen
        // opens and reads the value.
        shadowOf(Looper.getMainLooper()).idle()
        val activity = Robolectric.buildActivity(DevocionaisActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.devocionaisList)
        // Measuring and laying out at 1080 x 4000 leaves room for both cards, so a holder exists
        // for position 1.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)

        assertEquals(2, list.adapter!!.itemCount)
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Gratidão", second.findViewById<TextView>(R.id.textComment).text)
        second.findViewById<android.view.View>(R.id.cardDevotional).performClick()
        val web = shadowOf(activity).nextStartedActivity
        assertEquals("com.pelnevio.bibleoffline_pt_ra.bibleoffline.contact.WebViewHelperActivity", web.component?.className)
        // The url extra must be the second item's link, which shows that the tap uses that card's
        // own data.
        assertEquals("https://devocional.example/2", web.getStringExtra("url"))
    }
}

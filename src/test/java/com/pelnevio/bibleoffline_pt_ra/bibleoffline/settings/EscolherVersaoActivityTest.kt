/*
 * Checks the screen that chooses between the home layout and the drawer layout. Confirming stores
 * the choice as escolheumenu in Options. It then starts the chosen home screen, passing on the
 * launch intent's classw extra and data URI. The test runs the screen twice against the same
 * prefs, so the second launch shows the first choice preselected.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.CheckBox
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EscolherVersaoActivityTest {

    private fun launch(): EscolherVersaoActivity {
        // A launcher intent carrying both an extra and a data URI, so the forwarding of each can
        // be checked.
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .putExtra("classw", "newplano").setData(Uri.parse("https://app.example/plan"))
        return Robolectric.buildActivity(EscolherVersaoActivity::class.java, intent).setup().get()
    }

    @Test
    fun confirmStoresTheChosenMenuAndForwardsTheLaunchExtras() {
        val activity = launch()
        val home = activity.findViewById<CheckBox>(R.id.checkMenuHome)
        val drawer = activity.findViewById<CheckBox>(R.id.checkMenuDrawer)
        // Nothing stored yet: the drawer is preselected; ticking home unticks it.
        assertEquals(true, drawer.isChecked)
        // Clicking the home image ticks its checkbox, which unticks the drawer one.
        activity.findViewById<android.view.View>(R.id.imageMenuHome).performClick()
        assertFalse(drawer.isChecked)

        activity.findViewById<android.view.View>(R.id.confirmButton).performClick()
        val prefs = activity.getSharedPreferences("Options", Context.MODE_PRIVATE)
        // Home is stored as 2; the getInt default of 0 would show that nothing had been written.
        assertEquals(2, prefs.getInt("escolheumenu", 0))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(YourAppMainActivity::class.java.name, next.component?.className)
        assertEquals("newplano", next.getStringExtra("classw"))
        assertEquals(Uri.parse("https://app.example/plan"), next.data)

        // Home is now preselected; choosing the drawer stores 1 and opens the drawer home.
        val again = launch()
        assertEquals(true, again.findViewById<CheckBox>(R.id.checkMenuHome).isChecked)
        // Ticking the drawer directly clears home, as the stored value of 1 below shows.
        again.findViewById<CheckBox>(R.id.checkMenuDrawer).isChecked = true
        // confirmImage confirms just as confirmButton does.
        again.findViewById<android.view.View>(R.id.confirmImage).performClick()
        assertEquals(1, prefs.getInt("escolheumenu", 0))
        val drawerStart = shadowOf(again).nextStartedActivity
        assertEquals(YourAppMainActivityDrawer::class.java.name, drawerStart.component?.className)
        assertEquals("newplano", drawerStart.getStringExtra("classw"))
    }
}

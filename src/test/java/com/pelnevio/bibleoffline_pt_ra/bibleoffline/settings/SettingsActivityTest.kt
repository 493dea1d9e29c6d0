/*
 * Checks that picking an hour for the verse of the day in the general settings page moves its
 * daily alarm. HomeTestSupport.start() schedules the first alarm. The page is opened with the
 * extras the profile row uses, and its first row opens the hour list, where item 9 is picked.
 * After the list closes, exactly one alarm must remain, repeating daily and firing at hour 9.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings

import android.app.AlarmManager
import android.app.AlertDialog
import android.content.Intent
import android.preference.PreferenceActivity
import android.preference.PreferenceFragment
import android.widget.ListView
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    @Test
    @Suppress("DEPRECATION")
    fun theVerseOfTheDayHourChosenInTheSettingsMovesItsAlarm() {
        val app = HomeTestSupport.app
        HomeTestSupport.start() // sets the alarm at the default hour, 14
        // The profile's "Configurações" row opens the page this way.
        val intent = Intent(app, SettingsActivity::class.java)
            .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.GeneralPreferenceFragment::class.java.name)
            .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true)
        // visible() attaches the window, so the preference ListView has laid-out rows to click.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().visible().get()
        HomeTestSupport.idle()
        // single() also asserts that exactly one fragment, the general page, is showing.
        val page = settings.fragmentManager.fragments.single() as PreferenceFragment
        shadowOf(page.view!!.findViewById<ListView>(android.R.id.list)).performItemClick(0)
        val hours = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 9 of the hour list is expected to fire at hour 9, as the final assert checks.
        shadowOf(hours.listView).performItemClick(9)
        // Android closes the list once an hour is picked; the preference takes the pick as it closes.
        hours.dismiss()
        HomeTestSupport.idle()

        // single() shows that the alarm at 14 was replaced rather than joined by a second one.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.intervalMs)
        // The hour is read from the trigger time in the default time zone.
        assertEquals(9, Calendar.getInstance().apply { timeInMillis = alarm.triggerAtMs }.get(Calendar.HOUR_OF_DAY))
    }
}

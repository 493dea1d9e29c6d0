/*
 * Robolectric tests of ResourceUtils covering book codes and indexes, the theme for each mode,
 * highlight colours, date helpers, access to the paid version and the daily verse alarm. Each test
 * calls the helpers directly except the last. That test starts the home through HomeTestSupport,
 * then follows the alarm the home sets through to the notification that the alarm posts.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources

import android.app.AlarmManager
import android.app.NotificationManager
import android.graphics.Color
import androidx.preference.PreferenceManager
import androidx.core.content.ContextCompat
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional.VerseDayActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ResourceUtilsTest {

    @Test
    fun bookCodesAndIndexesMeetAtBothEndsOfTheBible() {
        // Codes are two digits plus a letter, O up to 39 and N from 40 on, and indexes are
        // zero-based: 01O is 0 and 66N is 65.
        assertEquals(0, ResourceUtils.getBookIndex("01O"))
        assertEquals(65, ResourceUtils.getBookIndex("66N"))
        assertEquals("01O", ResourceUtils.bookCodeFromNumber(0))
        assertEquals("39O", ResourceUtils.bookCodeFromNumber(38))
        assertEquals("40N", ResourceUtils.bookCodeFromNumber(39))
        assertEquals("66N", ResourceUtils.bookCodeFromNumber(65))
        // The acf name list uses the same zero-based index, so index 65 is the last book's name.
        val names = ResourceUtils.langlivros("acf", RuntimeEnvironment.getApplication())
        assertEquals("Apocalipse", names[ResourceUtils.getBookIndex("66N")])
    }

    @Test
    fun eachModeGetsItsThemeWithOrWithoutActionBar() {
        // Mode 2 gets the light themes, and modes 1 and 15 get the dark ones. The boolean chooses
        // the variant with or without an action bar.
        assertEquals(R.style.AppTheme, ResourceUtils.themeForMode(2, true))
        assertEquals(R.style.AppTheme_NoActionBar, ResourceUtils.themeForMode(2, false))
        assertEquals(R.style.AppThemeDark, ResourceUtils.themeForMode(1, true))
        assertEquals(R.style.AppThemeDark_NoActionBar, ResourceUtils.themeForMode(15, false))
    }

    @Test
    fun namedAndCustomMarkersGiveTheirHighlightColour() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals(ContextCompat.getColor(context, R.color.anotacoes_bible_offline_amarelo),
            ResourceUtils.getBookmarkColor("amarelo", context))
        // A marker that is not a named colour is read as hex digits without the leading #. An
        // empty marker gives transparent.
        assertEquals(Color.parseColor("#12AB34"), ResourceUtils.getBookmarkColor("12AB34", context))
        assertEquals(Color.TRANSPARENT, ResourceUtils.getBookmarkColor("", context))
    }

    @Test
    fun addDaysAndDaysBetweenCrossAMonthEnd() {
        // Parsed in the default time zone, and addDays keeps the time of day, 18:45.
        val day = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val start = day.parse("2024-01-30 18:45")!!
        val later = ResourceUtils.addDays(start, 3)
        assertEquals(day.parse("2024-02-02 18:45"), later)
        // The two times are 2 days, 13 hours and 15 minutes apart, yet the count is 3, so
        // daysBetween counts calendar days rather than whole 24-hour spans.
        assertEquals(3, ResourceUtils.daysBetween(start, day.parse("2024-02-02 08:00")))
        // isSameMonth holds for the month's last day too, not only for nearby days.
        assertTrue(ResourceUtils.isSameMonth(later, day.parse("2024-02-29 00:00")))
    }

    @Test
    fun apostolicaStaysClosedWithoutThePurchase() {
        // A purchase state of null or false refuses access, and only true grants it.
        assertFalse(ResourceUtils.hasAccess("01O", null))
        assertFalse(ResourceUtils.hasAccess("40N", false))
        assertTrue(ResourceUtils.hasAccess("40N", true))
    }

    @Test
    fun theHomeSetsTheDailyVerseAlarmWhoseNotificationOpensTheVerseOfTheDay() {
        val app = RuntimeEnvironment.getApplication()
        // Hour 7 is stored as a string in the default preferences, where the settings screen
        // writes it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("NEW_verseday_times", "7").commit()
        HomeTestSupport.start()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // single also asserts that the home scheduled exactly one alarm.
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.intervalMs)
        // The alarm repeats once a day and first fires at hour 7, local time.
        assertEquals(7, Calendar.getInstance().apply { timeInMillis = alarm.triggerAtMs }.get(Calendar.HOUR_OF_DAY))

        alarms.fireAlarm(alarm)
        // Idling lets the alarm's broadcast and any work it queues finish before the notifications
        // are read.
        HomeTestSupport.idle()
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // The notification's content intent must target VerseDayActivity.
        assertEquals(VerseDayActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component?.className)
    }
}

/*
 * Exercises the built-in plan overview. Each test builds it from an intent carrying the plan code,
 * title and image extras, then checks the pager, the texts, the menu actions and what they start
 * or write. State goes through the shared "Options" preferences: "<plan>_date" holds the start in
 * epoch millis and is written on the first visit, and "<plan>_<day>_<item>" booleans mark done
 * items, which reset and remove delete. Menu actions are fired with clickMenuItem, and started
 * activities are read back from the shadow's queue rather than launched.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelnevio.bibleoffline_pt_ra.android.resources.PlanoPagerAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.contact.WebViewHelperActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/** A built-in plan's overview, as the hub, the online list and the reminder open it. */
@RunWith(RobolectricTestRunner::class)
class ReflexaoTextoActivityAnimationTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, not a stored value, so each access fetches the preferences from the application
     * again.
     */
    private val prefs get() = app.getSharedPreferences("Options", Context.MODE_PRIVATE)

    @Before
    fun picasso() {
        // Registers PicassoProvider as the manifest would, since Robolectric starts no content
        // providers unless asked and Picasso takes its context from this provider.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The image extra is given the plan code too.
     */
    private fun open(code: String, title: String): ReflexaoTextoActivityAnimation {
        val intent = Intent(app, ReflexaoTextoActivityAnimation::class.java)
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, code)
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO, title)
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE, code)
        // setup() runs create through resume, and visible() attaches the window so the views are
        // laid out and the RecyclerView children exist.
        return Robolectric.buildActivity(ReflexaoTextoActivityAnimation::class.java, intent).setup().visible().get().also { idle() }
    }

    private fun pager(activity: ReflexaoTextoActivityAnimation) = activity.findViewById<ViewPager>(R.id.tabanim_viewpager)

    @Test
    fun firstVisitStoresTheStartAndOpensTheDaysReadings() {
        // Times taken just before and just after opening, so the stored start must fall between
        // them.
        val before = System.currentTimeMillis()
        val activity = open("cronologica", "Bíblia cronológica")
        assertTrue(prefs.getLong("cronologica_date", 0) in before..System.currentTimeMillis())
        assertEquals("Bíblia cronológica", activity.findViewById<TextView>(R.id.string_titulo).text.toString())
        // "cronologica" has four days, one tab each; currentItem 0 is shown 1-based, as "Dia 1 de
        // 4".
        assertEquals(4, activity.findViewById<TabLayout>(R.id.tabanim_tabs).tabCount)
        assertEquals(0, pager(activity).currentItem)
        assertEquals("Dia 1 de 4", activity.findViewById<TextView>(R.id.textView).text.toString())

        // The button opens the current day, EXTRA_TAB 0, in the reading screen.
        activity.findViewById<android.view.View>(R.id.floatingActionButton).performClick()
        val reading = shadowOf(activity).nextStartedActivity
        assertEquals(NewPlanoTexto::class.java.name, reading.component?.className)
        assertEquals("cronologica", reading.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO))
        assertEquals(0, reading.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, -1))

        // The day's page lists its readings ("01O_1_1_5": chapter 1, verses 1-5); a tap opens it.
        val page = (pager(activity).adapter as PlanoPagerAdapter).getItem(0).requireView()
        // getItem(0) is day 0's fragment; requireView throws unless the pager has already created
        // that page's view.
        val list = page.findViewById<RecyclerView>(R.id.myList)
        assertTrue(list.getChildAt(0).findViewById<TextView>(R.id.planTitle).text.endsWith(" 1:1-5"))
        list.getChildAt(0).performClick()
        val tapped = shadowOf(activity).nextStartedActivity
        assertEquals(NewPlanoTexto::class.java.name, tapped.component?.className)
        // EXTRA_TAB_VER is the index of the tapped item within the day, 0 for the first row.
        assertEquals(0, tapped.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, -1))
    }

    @Test
    fun aDayGivenAsTextOpensInTheTextScreenWhichMarksItDone() {
        // The days of "socorreme" are texts, not readings, so both the row and the button lead to
        // DevPlanoTextoActivity.
        val activity = open("socorreme", "Socorre-me")
        val page = (pager(activity).adapter as PlanoPagerAdapter).getItem(0).requireView()
        val row = page.findViewById<RecyclerView>(R.id.myList).getChildAt(0)
        assertEquals("Reflexão do dia", row.findViewById<TextView>(R.id.planTitle).text.toString())
        row.performClick()
        assertEquals(DevPlanoTextoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        activity.findViewById<android.view.View>(R.id.floatingActionButton).performClick()
        val reading = shadowOf(activity).nextStartedActivity
        assertEquals(DevPlanoTextoActivity::class.java.name, reading.component?.className)
        // Built from the button's intent, the text screen shows entry 0 of the R.array.socorreme
        // string array for day 0.
        val text = Robolectric.buildActivity(DevPlanoTextoActivity::class.java, reading).setup().get()
        assertEquals("Socorre-me", text.title)
        assertEquals(app.resources.getStringArray(R.array.socorreme)[0], text.findViewById<TextView>(R.id.planoTexto).text.toString())
        // Concluding writes "socorreme_0_0" (day 0, item 0) and finishes the screen.
        text.findViewById<android.view.View>(R.id.planoConcluir).performClick()
        assertTrue(prefs.getBoolean("socorreme_0_0", false))
        assertTrue(text.isFinishing)
    }

    @Test
    fun theCurrentDayCountsTheDaysSinceTheStartAcrossAMonthEnd() {
        // Started a month ago, late in the evening: the days in between cross a month end.
        val start = LocalDate.now().minusMonths(1)
        // Example: the start is stored at 23:00 on the start date, and the overview opens at any
        // hour today; the expected page is the calendar-day difference from ChronoUnit.DAYS, for
        // instance 31 after a 31-day month.
        prefs.edit().putLong("all365day_date", start.atTime(23, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()).commit()
        val days = ChronoUnit.DAYS.between(start, LocalDate.now()).toInt()

        val activity = open("all365day", "A Bíblia em um ano")
        // The page index equals the days elapsed, and the label shows it 1-based against this
        // plan's 40 days.
        assertEquals(days, pager(activity).currentItem)
        assertEquals("Dia ${days + 1} de 40", activity.findViewById<TextView>(R.id.textView).text.toString())
    }

    @Test
    fun theReminderIsADailyAlarmWhoseNotificationOpensThePlan() {
        val activity = open("cronologica", "Bíblia cronológica")
        // The shadow is taken before the click so the alarm it schedules can be read afterwards.
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        shadowOf(activity).clickMenuItem(R.id.ativa_not)
        // Turning the reminder on sets "pushplanoF" to 1.
        assertEquals(1, prefs.getInt("pushplanoF", 0))
        val alarm = alarms.nextScheduledAlarm!!
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        // The alarm's PendingIntent keeps the broadcast it will send; onReceive is then called
        // directly with it, as the alarm would.
        val fired = shadowOf(alarm.operation).savedIntent
        assertEquals(Notification_Plano_Receiver::class.java.name, fired.component?.className)

        Notification_Plano_Receiver().onReceive(app, fired)
        // single() fails if no notification or more than one was posted.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Bíblia cronológica", shadowOf(notification).contentTitle)
        val opened = shadowOf(notification.contentIntent).savedIntent
        assertEquals(ReflexaoTextoActivityAnimation::class.java.name, opened.component?.className)
        assertEquals("cronologica", opened.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO))

        // Turning the reminder off cancels the alarm, so none stays scheduled.
        shadowOf(activity).clickMenuItem(R.id.deativa_not)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun sharesTheShortLinkOfThePlan() {
        val activity = open("cronologica", "Bíblia cronológica")
        shadowOf(activity).clickMenuItem(R.id.share_plano)
        // The idle lets the link creation finish before the chooser is read; the chooser wraps the
        // share intent in EXTRA_INTENT.
        idle()
        val chooser = shadowOf(activity).nextStartedActivity
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        // The plan code sits URL-encoded inside the link ("=" written as %3D), and the subject is
        // the plan's description.
        assertTrue(text, text.startsWith("https://links-site.example") && text.contains("codplano%3Dcronologica"))
        assertEquals("Os fatos da Bíblia na ordem em que aconteceram.", share.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun resetAndRemoveDropThePlansKeys() {
        // Keys of two plans; only those of the opened plan may go.
        prefs.edit().putLong("cronologica_date", 1L).putBoolean("cronologica_0_0", true).putBoolean("marriage_0_0", true).commit()
        val activity = open("cronologica", "Bíblia cronológica")
        // Reset deletes the done flags, finishes this overview and starts it again.
        shadowOf(activity).clickMenuItem(R.id.erasehistory)
        assertFalse(prefs.contains("cronologica_0_0"))
        assertTrue(activity.isFinishing)
        assertEquals(ReflexaoTextoActivityAnimation::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        // A fresh done flag, so remove has more than the date to delete.
        prefs.edit().putBoolean("cronologica_1_0", true).commit()
        val again = open("cronologica", "Bíblia cronológica")
        // Remove deletes every key containing the code and goes home with "classw" set to
        // "newplano", while the keys of "marriage" stay.
        shadowOf(again).clickMenuItem(R.id.removeplano)
        assertTrue(prefs.all.keys.none { it.contains("cronologica") })
        assertTrue(prefs.getBoolean("marriage_0_0", false))
        val home = shadowOf(again).nextStartedActivity
        assertEquals(YourAppMainActivityDrawer::class.java.name, home.component?.className)
        assertEquals("newplano", home.getStringExtra("classw"))
    }

    @Test
    fun planInfoOpensTheInfoScreenOrThePlansPage() {
        // "marriage" has its info text in the app, shown as the content view's only TextView;
        // "socorreme" instead opens a web page screen with a "url" extra.
        val activity = open("marriage", "Casamento")
        shadowOf(activity).clickMenuItem(R.id.infoplan)
        val info = shadowOf(activity).nextStartedActivity
        assertEquals(InfoPlanoActivity::class.java.name, info.component?.className)
        val screen = Robolectric.buildActivity(InfoPlanoActivity::class.java, info).setup().get()
        assertEquals("Casamento", screen.title)
        assertEquals("O que a Bíblia diz sobre o casamento.", (screen.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text.toString())

        val socorreme = open("socorreme", "Socorre-me")
        shadowOf(socorreme).clickMenuItem(R.id.infoplan)
        val page = shadowOf(socorreme).nextStartedActivity
        assertEquals(WebViewHelperActivity::class.java.name, page.component?.className)
        assertEquals("https://reader-site.example/informations-socorre-me/", page.getStringExtra("url"))
    }
}

/*
 * Tests the online plan overview, whose days are read from the Firestore documents
 * planos/<code>/dias/<nnn>; each document maps "linhaNN" keys to lines whose "cod" gives their
 * kind. Each day's fragment lists the lines it keeps, and a done box writes "<plan>_<day>_<item>"
 * to the "Options" preferences, where item is the row's position among the kept lines. The tests
 * also cover the reminder round trip, the info page picked by language, erase and remove next to a
 * plan whose code begins with this one, and jumping to a day through CheckPlanoActivity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas

import android.content.Context
import android.app.AlarmManager
import android.app.NotificationManager
import androidx.appcompat.app.AlertDialog
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.contact.WebViewHelperActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.CheckPlanoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.Notification_Plano_Receiver
import org.junit.Before
import org.robolectric.shadows.ShadowDialog
import java.util.Date
import android.content.Intent
import android.os.Looper
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.firebase.firestore.FirebaseFirestore
import com.pelnevio.bibleoffline_pt_ra.android.resources.PlanoPagerAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.model.PlanoItem
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** An online plan's overview: its days come from Firestore, one page (DiasPlanoFragment) each. */
@RunWith(RobolectricTestRunner::class)
class BoasVindasAnimationTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Reference to the plan document; its "dias" subcollection holds one document per day, named
     * by a zero-padded index.
     */
    private val plan = FirebaseFirestore.getInstance().collection("planos").document("internet_boasvindas")

    @Before
    fun twoDays() {
        // Picasso's provider is registered as in the other overview tests.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Day 000: a text, a line of an unknown kind (skipped) and a reading; day 001: a reading.
        plan.collection("dias").document("000").set(mapOf(
            "linha00" to mapOf("cod" to "texto", "titulo" to mapOf("pt" to "Bem-vindo"), "texto" to mapOf("pt" to "Olá")),
            "linha01" to mapOf("cod" to "quiz"),
            "linha02" to mapOf("cod" to "versiculo", "livro" to "43N", "cap" to "3", "ver" to "16-18")))
        // Day 001 has a single line, so its page shows one row.
        plan.collection("dias").document("001").set(mapOf("linha00" to mapOf("cod" to "versiculo", "livro" to "43N", "cap" to "4", "ver" to "0")))
        // set() returns Tasks; the idle lets the writes finish before an activity reads them.
        idle()
    }

    /** As SearchPlanoActivity opens it (or the reminder, with [intent]). */
    private fun open(intent: Intent = Intent(app, BoasVindasAnimation::class.java)
        .putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, "internet_boasvindas")
        .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO, "Boas-vindas")
        .putExtra(ReflexaoTextoActivityAnimation.EXTRA_DESCRICAO, "Primeiros passos")
        .putExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE, "internet_boasvindas")
        .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, "2")): BoasVindasAnimation =
        Robolectric.buildActivity(BoasVindasAnimation::class.java, intent).setup().visible().get().also { idle() }

    /**
     * One pager page per day document.
     */
    private fun days(activity: BoasVindasAnimation) = activity.findViewById<ViewPager>(R.id.tabanim_viewpager).adapter!!.count

    @Test
    fun showsTheDaysItemsFromFirestoreAndOpensThem() {
        val activity = open()
        assertEquals("Boas-vindas", activity.findViewById<TextView>(R.id.string_titulo).text.toString())
        val pager = activity.findViewById<ViewPager>(R.id.tabanim_viewpager)
        assertEquals(2, days(activity))

        val list = (pager.adapter as PlanoPagerAdapter).getItem(0).requireView().findViewById<RecyclerView>(R.id.myList)
        // The "quiz" line is not shown, so row 1 is the reading, not the unknown line.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals("Bem-vindo", rows[0].findViewById<TextView>(R.id.planTitle).text.toString())
        assertTrue(rows[1].findViewById<TextView>(R.id.planTitle).text.endsWith(" 3:16-18"))
        // The reading is item 1 of the day: its done box is the key the item screens mark.
        rows[1].findViewById<CheckBox>(R.id.checkDone).performClick()
        // The key uses item 1 although the Firestore line was "linha02": the numbering follows the
        // kept rows, not the line names.
        assertTrue(app.getSharedPreferences("Options", Context.MODE_PRIVATE).getBoolean("internet_boasvindas_0_1", false))

        rows[1].performClick()
        val reading = shadowOf(activity).nextStartedActivity
        assertEquals(NewPlanoTexto::class.java.name, reading.component?.className)
        assertEquals(1, reading.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, -1))
        // EXTRA_TAB_TOTAL reaches the item screen as the Int 2, although the overview got it as
        // the string "2".
        assertEquals(2, reading.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, -1))
        // The note joins book, chapter and verses with underscores: "43N", "3" and "16-18" give
        // "43N_3_16_18".
        assertEquals("43N_3_16_18", reading.getParcelableArrayListExtra<PlanoItem>(ReflexaoTextoActivityAnimation.EXTRA_MODEL)!![1].nota)

        // The button opens the day's first item, a text.
        activity.findViewById<android.view.View>(R.id.floatingActionButton).performClick()
        val first = shadowOf(activity).nextStartedActivity
        // The text at row 0 goes to DevPlanoTextoActivity, with day 0 as EXTRA_TAB.
        assertEquals(DevPlanoTextoActivity::class.java.name, first.component?.className)
        assertEquals("internet_boasvindas", first.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO))
        assertEquals(0, first.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, -1))
    }

    @Test
    fun theReminderReopensThePlanWithItsDays() {
        // The online catalogue (Remote Config) gives the plan its 2 days, as in the online plans list.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("planos_online_destaque" to
            """{"string_cod":["internet_boasvindas"],"destaque":[],"date_cod":[2],"cat_list":[],"cat_cod":[]}"""))
        // The idle lets the async defaults land before the overview reads the catalogue.
        idle()
        val activity = open()
        // The reminder is turned on, and then the alarm's broadcast is handed to the receiver by
        // hand.
        shadowOf(activity).clickMenuItem(R.id.ativa_not)
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        Notification_Plano_Receiver().onReceive(app, shadowOf(alarm.operation).savedIntent)
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Boas-vindas", shadowOf(notification).contentTitle)

        // The notification's content intent reopens the online overview, not the built-in one, and
        // it again shows the two days.
        val reopened = open(shadowOf(notification.contentIntent).savedIntent)
        assertEquals(BoasVindasAnimation::class.java, reopened.javaClass)
        assertEquals(2, days(reopened))
    }

    @Test
    fun infoOpensThePageFirestoreNamesInTheUsersLanguage() {
        // "infoplano" maps language codes to page URLs; the expected "en" entry matches
        // Robolectric's default English locale, not the first entry.
        plan.set(mapOf("infoplano" to mapOf("pt" to "https://plans.example/pt", "en" to "https://plans.example/en")))
        idle()
        val activity = open()
        shadowOf(activity).clickMenuItem(R.id.infoplan)
        // The idle lets the Firestore read finish before the page is started.
        idle()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewHelperActivity::class.java.name, page.component?.className)
        assertEquals("https://plans.example/en", page.getStringExtra("url"))
    }

    @Test
    fun erasingOrRemovingThePlanLeavesAnotherPlansProgress() {
        val prefs = app.getSharedPreferences("Options", Context.MODE_PRIVATE)
        // Another plan whose id holds this one's.
        prefs.edit().putLong("internet_boasvindas2_date", 1L).putBoolean("internet_boasvindas2_0_0", true).commit()
        val ownKeys = listOf("internet_boasvindas_date", "internet_boasvindas_0_1")
        val otherKeys = listOf("internet_boasvindas2_date", "internet_boasvindas2_0_0")
        // One run for erase and one for remove, each with a fresh activity; the done flag is
        // written after opening, so both runs have it to delete.
        for (menu in listOf(R.id.erasehistory, R.id.removeplano)) {
            val activity = open()
            prefs.edit().putBoolean("internet_boasvindas_0_1", true).commit()
            shadowOf(activity).clickMenuItem(menu)
            // Expected: this plan's date and done flag are gone, and both keys of the other plan
            // stay.
            assertEquals(listOf(false, false, true, true), (ownKeys + otherKeys).map { prefs.contains(it) })
        }
    }

    @Test
    fun jumpingToADayMarksTheItemsOfFirestoresDaysDone() {
        val activity = open()
        activity.findViewById<TextView>(R.id.diasfaltaplano).performClick()
        // The days-left label starts CheckPlanoActivity for a result, with request code 99.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(99, started.requestCode)
        // The check screen is built from that intent; its button shows the list of days as a
        // dialog.
        val check = Robolectric.buildActivity(CheckPlanoActivity::class.java, started.intent).setup().visible().get()
        check.findViewById<TextView>(R.id.showDaysButton).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        idle()

        val prefs = app.getSharedPreferences("Options", Context.MODE_PRIVATE)
        // Every line of days 000 and 001, and day 1 (the second) is today.
        assertEquals(listOf(true, true, true, true, false),
            listOf("0_0", "0_1", "0_2", "1_0", "1_1").map { prefs.getBoolean("internet_boasvindas_$it", false) })
        // The start is stored again one day back, so ResourceUtils.daysBetween from it to now
        // gives 1.
        assertEquals(1, ResourceUtils.daysBetween(Date(prefs.getLong("internet_boasvindas_date", 0)), Date()))
        // The check screen sets result code 365 for the overview that started it.
        assertEquals(365, shadowOf(check).resultCode)
    }
}

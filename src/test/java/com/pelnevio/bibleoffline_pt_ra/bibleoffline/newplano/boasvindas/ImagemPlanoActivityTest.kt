/*
 * Tests the image item screen of an online plan day, opened with the plan code, the day and item
 * indexes, the plan's day total and the day's items list as extras. Its next button marks
 * "<plan>_<day>_<item>" in the "Options" preferences, then opens the following item's screen or,
 * on the last item of the last day, cancels the plan's reminder. Its share button writes the image
 * through the media store and hands the stored URI to a chooser.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.Notification_Plano_Receiver
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.model.PlanoItem
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

/** An "imagem" item of an online plan day, as DiasPlanoFragment opens it. */
@RunWith(RobolectricTestRunner::class)
class ImagemPlanoActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("Options", Context.MODE_PRIVATE)

    @Before
    fun picasso() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    private fun open(day: Int, item: Int): ImagemPlanoActivity {
        // Two items: the image at index 0 and a text at index 1, so next from item 0 leads to the
        // text screen.
        val items = arrayListOf(
            PlanoItem().apply { namecod = "imagem"; name = "Imagem do dia"; nota = "https://images.example/dia.jpg" },
            PlanoItem().apply { namecod = "texto"; name = "Reflexão" })
        // EXTRA_TAB_TOTAL is the plan's day total, 2, against which the screen tells whether the
        // day is the last.
        val intent = Intent(app, ImagemPlanoActivity::class.java)
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, "internet_boasvindas")
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, day)
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, item)
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, 2)
            .putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_MODEL, items)
        return Robolectric.buildActivity(ImagemPlanoActivity::class.java, intent).setup().visible().get()
    }

    @Test
    fun nextMarksTheItemDoneAndOpensTheNextOneAndShareSendsTheImage() {
        val activity = open(0, 0)
        assertEquals("Imagem do dia", activity.title)

        activity.findViewById<android.view.View>(R.id.fab).performClick()
        // Next marks day 0, item 0 done before moving on.
        assertTrue(prefs.getBoolean("internet_boasvindas_0_0", false))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(DevPlanoTextoActivity::class.java.name, next.component?.className)
        // The next item index is 1, and the day total is passed on unchanged.
        assertEquals(1, next.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, -1))
        assertEquals(2, next.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, -1))
        assertTrue(activity.isFinishing)

        val again = open(0, 0)
        // Storage permissions are granted so the share path can write the image.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Where the media store writes the image it is handed (its first row).
        val stored = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")
        // Registering an output stream for that URI lets the content resolver's openOutputStream
        // succeed under Robolectric.
        shadowOf(app.contentResolver).registerOutputStream(stored, ByteArrayOutputStream())
        again.findViewById<android.view.View>(R.id.fab2).performClick()
        val chooser = shadowOf(again).nextStartedActivity
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/jpeg", share.type)
        // The share intent carries the stored URI as EXTRA_STREAM, with JPEG as its type.
        assertEquals(stored, share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun theLastItemOfTheLastDayEndsThePlansReminder() {
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Same request code (the hashCode of the plan code) and same receiver component as the
        // reminder; PendingIntent matching uses the request code and Intent.filterEquals, so
        // cancelling the plan's reminder finds this one.
        val reminder = PendingIntent.getBroadcast(app, "internet_boasvindas".hashCode(),
            Intent(app, Notification_Plano_Receiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
        // A repeating alarm is scheduled, so there is one to cancel.
        app.getSystemService(AlarmManager::class.java).setRepeating(AlarmManager.RTC_WAKEUP, 0L, AlarmManager.INTERVAL_DAY, reminder)

        // Day 1 of the plan's 2 days is its last one (days count from 0).
        open(1, 1).findViewById<android.view.View>(R.id.fab).performClick()
        // No alarm left means next on the last item of day 1 cancelled the repeating reminder.
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }
}

/*
 * Follows the path from the reading screen's buy button into the Apostólica subscription screen.
 * It then checks that the gate stays shut until a purchase is reported. Prefs are set before the
 * home starts, and the dialog's positive button supplies the intent. That same captured intent
 * builds the subscription screen, so the screen starts exactly as the home asked for it.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.PurchaseTesting.lastSnackbar
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.PurchaseTesting.reportPurchase
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport.idle
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport.prefs
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport.start
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SubApostolicaActivityTest {

    @Test
    fun theReadingScreensBuyButtonLeadsHereAndOnlyAReportedSubscriptionOpensTheGate() {
        // Committed rather than applied, so the version and today's date in yyyy/MM/dd form are
        // stored before start() builds the home.
        prefs.edit().putString("versaob", "apostolica").putString("lastday", SimpleDateFormat("yyyy/MM/dd", Locale.US).format(Date())).commit()
        val home = start()
        home.findViewById<View>(R.id.fabbuy).performClick()
        // Idling the main looper lets the click's dialog show before ShadowDialog is asked for it.
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(SubApostolicaActivity::class.java.name, intent.component?.className)

        // Built from the captured intent, so any extras the home sent reach the subscription
        // screen.
        val screen = Robolectric.buildActivity(SubApostolicaActivity::class.java, intent).setup().visible().get()
        assertEquals("Assinar a Apostólica", screen.title)
        // Billing is unavailable here: no price comes, and subscribing starts no buy flow.
        assertEquals("Preço indisponível", screen.findViewById<TextView>(R.id.priceLabel).text.toString())
        screen.findViewById<View>(R.id.buyButton).performClick()
        assertNull(shadowOf(screen).nextStartedActivity)
        // The flag stays false after the click: pressing the button alone grants nothing.
        assertFalse(prefs.getBoolean("compra_apostolica", false))

        // Result code 0 with the apostolica item id is the report that must flip the flag. The
        // stored purchase data must then carry the order id GPA.1, and the success snackbar must
        // show.
        reportPurchase(screen, 0, "com.pelnevio.bibleoffline_ru_synodal_1876.item.apostolica")
        assertTrue(prefs.getBoolean("compra_apostolica", false))
        assertTrue(prefs.getString("purchaseData", "")!!.contains("\"orderId\":\"GPA.1\""))
        assertEquals("Compra realizada com sucesso!", lastSnackbar(screen))
    }
}

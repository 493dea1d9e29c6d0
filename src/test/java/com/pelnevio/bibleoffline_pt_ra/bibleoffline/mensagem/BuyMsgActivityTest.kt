/*
 * Robolectric tests of BuyMsgActivity, the purchase screen for the "msgpt" version. Ownership is
 * recorded only in the "compra_msg" flag of the "Options" preferences. Clicking the buy controls
 * changes nothing by itself. The flag is set only by a purchase reported through PurchaseTesting,
 * or by a restore that finds the purchase on the signed-in account. Once the flag is set, the
 * screen starts LangNewActivity to download the version.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem

import android.content.Context
import android.view.View
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.PurchaseTesting.lastSnackbar
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.PurchaseTesting.reportPurchase
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BuyMsgActivityTest {

    /**
     * Robolectric does not start manifest content providers, so Picasso's provider is set up by
     * hand before the screen loads its images. visible() then attaches the window, as on a device.
     */
    private fun launch(): BuyMsgActivity {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        return Robolectric.buildActivity(BuyMsgActivity::class.java).setup().visible().get()
    }

    /**
     * An absent key reads as false, so a fresh install counts as not bought.
     */
    private fun bought(activity: BuyMsgActivity) =
        activity.getSharedPreferences("Options", Context.MODE_PRIVATE).getBoolean("compra_msg", false)

    /**
     * Each call takes the next started activity off Robolectric's queue, so two calls check two
     * different launches.
     */
    private fun assertOpensTheDownloadOfTheVersion(activity: BuyMsgActivity) {
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(LangNewActivity::class.java.name, next.component?.className)
        assertEquals("msgpt", next.getStringExtra("versaodownload"))
    }

    @Test
    fun thePriceStaysUnknownAndOnlyAReportedPurchaseUnlocksTheDownload() {
        val activity = launch()
        assertEquals("A Mensagem", activity.title)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.priceProgress).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.priceText).visibility)

        activity.findViewById<View>(R.id.buyFab).performClick()
        activity.findViewById<View>(R.id.buyLayout).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(bought(activity))

        // A report with code 0 leaves the flag unset and shows the failure message. The later
        // report, with code 7 and no product id, is the one that unlocks.
        reportPurchase(activity, 0, "com.pelnevio.bibleoffline_ru_synodal_1876.item.msgpt")
        assertEquals("A compra não foi concluída.", lastSnackbar(activity))
        assertFalse(bought(activity))

        reportPurchase(activity, 7, null)
        assertTrue(bought(activity))
        assertOpensTheDownloadOfTheVersion(activity)
    }

    @Test
    fun restoreChecksTheAccountThenTheStore() {
        val user = FirebaseAuth.signInForTest("u2", "Rui", "rui@example.com")
        // The account first records the version as not bought, so the restore that follows finds
        // nothing.
        FirebaseDatabase.getInstance().getReference("users/${user.uid}/msgpt").setValue(false)
        val activity = launch()
        activity.findViewById<View>(R.id.restore_mode_niv).performClick()
        // The account lookup answers through callbacks posted to the main looper. Idling runs them
        // before the snackbar is read.
        ShadowLooper.idleMainLooper()
        assertEquals("Nenhuma compra encontrada para restaurar.", lastSnackbar(activity))
        assertFalse(bought(activity))

        // The same account path now holds true, so the second restore sets the flag and starts the
        // download.
        FirebaseDatabase.getInstance().getReference("users/${user.uid}/msgpt").setValue(true)
        activity.findViewById<View>(R.id.restore_mode_niv).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(bought(activity))
        assertEquals("Compra restaurada.", lastSnackbar(activity))
        assertOpensTheDownloadOfTheVersion(activity)
    }
}

/*
 * Tests the remove-ads screen against a billing client that never connects. The buy controls start
 * nothing, purchases arrive only through PurchaseTesting's broadcast, and the Options flag
 * compra_noads shows whether the ads are off. The restore test signs in a user and changes the
 * account's noads node between two restore taps.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.ads

import android.content.Context
import android.view.View
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.PurchaseTesting.lastSnackbar
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.PurchaseTesting.reportPurchase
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
class RemoveAdsActivityTest {
    /**
     * The product id the screen sells. reportPurchase puts it in the purchase JSON.
     */
    private val sku = "com.pelnevio.bibleoffline_ru_synodal_1876.item.noads"

    private fun launch(): RemoveAdsActivity {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        return Robolectric.buildActivity(RemoveAdsActivity::class.java).setup().visible().get()
    }

    private fun noAds(activity: RemoveAdsActivity) =
        activity.getSharedPreferences("Options", Context.MODE_PRIVATE).getBoolean("compra_noads", false)

    @Test
    fun thePriceStaysUnknownAndOnlyAReportedPurchaseRemovesTheAds() {
        val activity = launch()
        assertEquals("Remover anúncios", activity.title)
        // Billing is unavailable here: the price never comes, the spinner stays.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loadingProgress).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.skuInfoText).visibility)

        activity.findViewById<View>(R.id.buyFab).performClick()
        activity.findViewById<View>(R.id.buyLayout).performClick()
        // With billing down, neither buy control starts an activity or sets the flag.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(noAds(activity))

        // A purchase the store reports is acknowledged first; unacknowledged, it grants nothing.
        reportPurchase(activity, 0, sku)
        // Response 0 with an unacknowledged item shows the not-completed message and leaves the
        // flag false.
        assertEquals("A compra não foi concluída.", lastSnackbar(activity))
        assertFalse(noAds(activity))

        // The store says the item is already owned.
        reportPurchase(activity, 7, null)
        // Response 7 with no item is enough to set the flag and report a restored purchase.
        assertTrue(noAds(activity))
        assertEquals("Compra restaurada com sucesso!", lastSnackbar(activity))
    }

    @Test
    fun restoreChecksTheAccountThenTheStore() {
        val user = FirebaseAuth.signInForTest("u1", "Ana", "ana@example.com")
        val activity = launch()
        activity.findViewById<View>(R.id.restore_mode_niv).performClick()
        // Idling lets the account lookup's callback run before the snackbar is read.
        ShadowLooper.idleMainLooper()
        // Before the account holds noads, restore finds nothing and leaves the flag false.
        assertEquals("Nenhuma compra encontrada para restaurar.", lastSnackbar(activity))
        assertFalse(noAds(activity))

        // Writing true under the user's noads node is what the second restore finds.
        FirebaseDatabase.getInstance().getReference("users/${user.uid}/noads").setValue(true)
        activity.findViewById<View>(R.id.restore_mode_niv).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(noAds(activity))
    }
}

/*
 * Sells the Apostolica subscription through Play billing. On connect it asks for the product
 * details and shows the price, and the buy button starts the purchase flow only after those
 * details have arrived. Purchase updates and the restore menu item both end in subscribed().
 * subscribed() records the purchase in "Options", requests a backup, acknowledges the purchase if
 * needed, and confirms to the user.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe

import android.app.backup.BackupManager
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.android.material.snackbar.Snackbar
import com.pelnevio.bibleoffline_pt_ra.android.resources.AppBuy
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * The Apostolica subscription: the offer with its price, a button that starts Play billing's buy flow, and restore.
 * A subscription that billing reports as bought sets "compra_apostolica" and keeps its purchase JSON in
 * "purchaseData" (file "Options"), which MainNewFragment's daily check and the profile read.
 */
class SubApostolicaActivity : AppCompatActivity() {
    private lateinit var billingClient: BillingClient
    private var skuDetails: SkuDetails? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sub_apostolica)
        findViewById<View>(R.id.buyButton).setOnClickListener { subscribe() }
        // AppBuy.connect gets two callbacks. Purchase updates go to onPurchasesUpdated, and the
        // other callback runs with the client and a setup result. Details are queried only when
        // that result is OK.
        billingClient = AppBuy.connect(this, { result, purchases -> onPurchasesUpdated(result, purchases) }) { client, result ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                val params = SkuDetailsParams.newBuilder().setSkusList(listOf(SKU)).setType(BillingClient.SkuType.SUBS)
                // Only the first returned detail is used. A null or empty list leaves the price
                // label unchanged.
                client.querySkuDetailsAsync(params.build()) { _, list -> showPrice(list?.firstOrNull()) }
            }
        }
    }

    private fun showPrice(details: SkuDetails?) {
        // A null detail returns early, so skuDetails stays null and the buy button does nothing.
        skuDetails = details ?: return
        findViewById<TextView>(R.id.priceLabel).text = details.price
    }

    private fun subscribe() {
        // Tapping before the details arrive starts nothing.
        skuDetails?.let { billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(it).build()) }
    }

    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        // Uses the purchase for SKU that AppBuy.bought finds among the returned purchases.
        val purchase = AppBuy.bought(purchases, SKU)
        when {
            // OK without a purchase for SKU falls through to the failure message, like a cancel or
            // an error.
            result.responseCode == BillingClient.BillingResponseCode.OK && purchase != null -> subscribed(purchase, R.string.purchase_successful)
            // When billing reports the item as already owned, the existing purchase is looked up
            // and applied instead of reporting a failure.
            result.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> restore()
            else -> snackbar(R.string.purchase_no_successful)
        }
    }

    private fun restore() {
        // Reads the subscriptions the client already knows about, with no purchase flow.
        val purchase = AppBuy.bought(billingClient.queryPurchases(BillingClient.SkuType.SUBS).purchasesList, SKU)
        if (purchase != null) subscribed(purchase, R.string.restore_purchase_config) else snackbar(R.string.restore_purchase_no_config)
    }

    private fun subscribed(purchase: Purchase, message: Int) {
        // commit() finishes the write before the backup request and the acknowledgement that
        // follow.
        getSharedPreferences("Options", MODE_PRIVATE).edit().putBoolean("compra_apostolica", true)
            .putString("purchaseData", purchase.originalJson).commit()
        BackupManager(this).dataChanged()
        // Play billing refunds purchases left unacknowledged, so only new ones are acknowledged.
        // The result of the acknowledgement is ignored.
        if (!purchase.isAcknowledged) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) {}
        }
        snackbar(message)
    }

    private fun snackbar(message: Int) = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show()

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.nivlivebuy, menu)
        // If the menu item has no action view or lacks restore_mode_niv, the safe calls skip it
        // and restore is not wired.
        menu.findItem(R.id.restore_menu).actionView?.findViewById<View>(R.id.restore_mode_niv)?.setOnClickListener { restore() }
        return true
    }

    companion object {
        private const val SKU = "com.pelnevio.bibleoffline_ru_synodal_1876.item.apostolica"
    }
}

/*
 * Wraps Play billing setup so a caller gets the client back at once and hears the setup result
 * later, through the onSetup callback. checkPurchases is the one complete path: connect, query the
 * in-app purchases once setup reports OK, set the flag, then end the connection.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

/**
 * Play billing for the purchase screens, and the remove-ads restore: [checkPurchases] asks Play billing for the app's
 * in-app purchases and sets pref "compra_noads" (file "Options") when the remove-ads item is among them, bought.
 */
object AppBuy {
    private const val NOADS = "com.pelnevio.bibleoffline_ru_synodal_1876.item.noads"

    /** A Play billing client that reports purchases to [listener], connecting; [onSetup] hears how the connection went. */
    fun connect(activity: Activity, listener: PurchasesUpdatedListener, onSetup: (BillingClient, BillingResult) -> Unit): BillingClient {
        // Pending purchases are allowed through; bought keeps only those already in the PURCHASED
        // state.
        val client = BillingClient.newBuilder(activity).setListener(listener).enablePendingPurchases().build()
        client.startConnection(object : BillingClientStateListener {
            // This runs when setup completes, after connect has already returned the same client.
            override fun onBillingSetupFinished(result: BillingResult) = onSetup(client, result)

            override fun onBillingServiceDisconnected() {}
        })
        return client
    }

    /** The purchase of [sku] among [purchases], if it is bought. */
    fun bought(purchases: List<Purchase>?, sku: String): Purchase? =
        purchases.orEmpty().firstOrNull { it.skus.contains(sku) && it.purchaseState == Purchase.PurchaseState.PURCHASED }

    fun checkPurchases(activity: Activity) {
        // Purchase updates are ignored here, because this path only reads what is already owned.
        connect(activity, { _, _ -> }) { client, result ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK &&
                bought(client.queryPurchases(BillingClient.SkuType.INAPP).purchasesList, NOADS) != null) {
                activity.getSharedPreferences("Options", Context.MODE_PRIVATE).edit()
                    .putBoolean("compra_noads", true).apply()
            }
            // The connection is ended whether or not the query ran, so each call opens and closes
            // its own client.
            client.endConnection()
        }
    }
}

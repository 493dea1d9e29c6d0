package com.pelnevio.bibleoffline_pt_ra.android.resources

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

/**
 * Restores the remove-ads purchase: asks Play billing for the app's in-app purchases and sets pref "compra_noads"
 * (file "Options") when the remove-ads item is among them, bought.
 */
object AppBuy {
    private const val NOADS = "com.pelnevio.bibleoffline_ru_synodal_1876.item.noads"

    fun checkPurchases(activity: Activity) {
        val client = BillingClient.newBuilder(activity).setListener { _, _ -> }.enablePendingPurchases().build()
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    val bought = client.queryPurchases(BillingClient.SkuType.INAPP).purchasesList.orEmpty()
                        .any { it.skus.contains(NOADS) && it.purchaseState == Purchase.PurchaseState.PURCHASED }
                    if (bought) {
                        activity.getSharedPreferences("Options", Context.MODE_PRIVATE).edit()
                            .putBoolean("compra_noads", true).apply()
                    }
                }
                client.endConnection()
            }

            override fun onBillingServiceDisconnected() {}
        })
    }
}

/*
 * Two helpers that drive the purchase screens without a store. reportPurchase sends the broadcast
 * the billing client listens for, then idles the main looper so the screen has already reacted
 * when it returns. lastSnackbar idles again and walks the whole view tree looking for snackbar
 * text.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.shadows.ShadowLooper

/** For the purchase screens' tests. */
object PurchaseTesting {
    /**
     * The test's own report of a purchase: the broadcast the store sends to the billing client
     * (response code, and for code 0 one purchased, unacknowledged item).
     */
    fun reportPurchase(activity: Activity, responseCode: Int, sku: String?) {
        val intent = Intent("com.android.vending.billing.PURCHASES_UPDATED").putExtra("RESPONSE_CODE", responseCode)
        if (sku != null) {
            // An item gets a purchase JSON for this package with purchaseState 0 and acknowledged
            // false. The signature list gets one entry to pair with the single purchase.
            val json = """{"orderId":"GPA.1","packageName":"${activity.packageName}","productId":"$sku",""" +
                """"purchaseTime":1,"purchaseState":0,"purchaseToken":"token-1","acknowledged":false}"""
            intent.putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", arrayListOf(json))
                .putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", arrayListOf(""))
        }
        activity.sendBroadcast(intent)
        ShadowLooper.idleMainLooper()
    }

    /** The text of the snackbar shown last. */
    fun lastSnackbar(activity: Activity): String? {
        ShadowLooper.idleMainLooper()
        val found = ArrayList<String>()
        fun walk(v: View) {
            // Walks depth-first in child order, so lastOrNull returns the snackbar text found last
            // in that order.
            if (v.id == com.google.android.material.R.id.snackbar_text && v is TextView) found.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return found.lastOrNull()
    }
}

/*
 * Runs the screen that sells and restores the one-time in-app item that turns ads off. onCreate
 * applies the stored theme, builds the collapsing header and connects to Google Play Billing; once
 * connected, the item's details are fetched and showPrice stores them for the buy flow. Purchases
 * come back through purchaseListener, are acknowledged, and only then does grantNoAds write the
 * "compra_noads" flag. Restoring first checks a boolean under the signed-in Firebase user and
 * falls back to Play's cached purchases. Every outcome ends in a Snackbar on the coordinator
 * layout.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.ads

import android.app.backup.BackupManager
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.MenuItemCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.facebook.appevents.AppEventsLogger
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Currency

class RemoveAdsActivity : AppCompatActivity() {
    /**
     * prefs and prefsEditor both point at the "Options" preferences file; the single editor made
     * in onCreate is reused for every later write.
     */
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Theme mode read from "modo"; 0 keeps the layout's default look and switches the header
     * colours as it collapses, while other values pick a theme through ResourceUtils.
     */
    private var mode = 0
    private var billingClient: BillingClient? = null
    /**
     * Filled only by showPrice after a successful details query and read by launchBillingFlow;
     * while it is null, buy taps launch nothing.
     */
    private var skuDetails: SkuDetails? = null
    /**
     * Assigned in onCreateOptionsMenu, so the offset listener uses null-checked calls in case it
     * fires before the menu exists.
     */
    private var restoreModeText: TextView? = null
    private var baseUrl: String = "https://cdn.example"
    private var bibleVersion: String = "acf"

    /**
     * Every purchase result from the billing client, including ones not started on this screen, is
     * routed through this listener to onPurchasesUpdated.
     */
    private val purchaseListener = PurchasesUpdatedListener { billingResult, purchases ->
        onPurchasesUpdated(billingResult, purchases)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        backupManager = BackupManager(this)
        
        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        // getInt returns 0 when "modo" was never stored; the fallback of 1 applies only if prefs
        // itself is null.
        mode = prefs?.getInt("modo", 0) ?: 1
        bibleVersion = prefs?.getString("versaob", getString(R.string.versaob)) ?: "acf"

        // The theme must be set before setContentView, or the inflated views would keep the
        // default theme.
        if (mode >= 1) {
            setTheme(ResourceUtils.themeForMode(mode, false))
        }
        setContentView(R.layout.activity_buy_ads)

        ResourceUtils.initialize()

        setupToolbar()

        // The floating button and the whole buy row both start the same purchase path.
        findViewById<FloatingActionButton>(R.id.buyFab).setOnClickListener { onBuyButtonClick(it) }
        findViewById<LinearLayout>(R.id.buyLayout).setOnClickListener(View.OnClickListener { onBuyLayoutClick(it) })
        
        // Billing setup runs last, after the views that showPrice fills already exist.
        initBillingClient()
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Any exception from enabling the up arrow is swallowed so the rest of the header setup
        // still runs.
        try {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        } catch (e: Exception) {
        }

        val toolbarLayout = findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)
        val appBar = findViewById<AppBarLayout>(R.id.app_bar)
        
        // Only mode 0 recolours on scroll, because its collapsed toolbar shows a light background;
        // other modes keep white icons and titles throughout.
        if (mode == 0) {
            toolbarLayout.setCollapsedTitleTextColor(Color.BLACK)
            toolbarLayout.setExpandedTitleColor(Color.WHITE)
            
            // Switch icon and restore button colors when the app bar collapses
            appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                val buttonImageBack = ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_white_black_24dp, null)
                // verticalOffset is 0 when fully expanded and grows more negative as the bar
                // collapses; at -250 the icons turn black, at -150 they stay white.
                if (verticalOffset < -200) {
                    buttonImageBack?.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.parseColor("#000000"), BlendModeCompat.SRC_ATOP))
                    supportActionBar?.setHomeAsUpIndicator(buttonImageBack)

                    // A separate drawable is loaded for the overflow icon so its colour filter
                    // does not also land on the back arrow.
                    val drawableMenuCollapsed = ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_white_black_24dp, null)
                    drawableMenuCollapsed?.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.parseColor("#000000"), BlendModeCompat.SRC_ATOP))
                    toolbar.setOverflowIcon(drawableMenuCollapsed)
                    restoreModeText?.setTextColor(Color.BLACK)
                    restoreModeText?.setBackgroundResource(R.drawable.border_textview_black)

                } else {
                    buttonImageBack?.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.parseColor("#FFFFFF"), BlendModeCompat.SRC_ATOP))
                    supportActionBar?.setHomeAsUpIndicator(buttonImageBack)
                    supportActionBar?.setDisplayHomeAsUpEnabled(true)

                    val drawableMenuExpanded = ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_white_black_24dp, null)
                    drawableMenuExpanded?.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.parseColor("#FFFFFF"), BlendModeCompat.SRC_ATOP))
                    toolbar.setOverflowIcon(drawableMenuExpanded)
                    restoreModeText?.setTextColor(Color.WHITE)
                    restoreModeText?.setBackgroundResource(R.drawable.border_textview_white)
                }
            })
        } else {
            toolbarLayout.setCollapsedTitleTextColor(Color.WHITE)
            toolbarLayout.setExpandedTitleColor(Color.WHITE)
            val buttonImageBack = ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_white_black_24dp, null)
            buttonImageBack?.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.parseColor("#FFFFFF"), BlendModeCompat.SRC_ATOP))
            supportActionBar?.setHomeAsUpIndicator(buttonImageBack)
        }

        // The header image is fetched from baseUrl with Picasso, showing a grey placeholder colour
        // while loading and a plain grey background if loading fails.
        val url = "$baseUrl/noads/noads.jpg"
        val title = getString(R.string.ads)

        setTitle(title)

        val imageView = findViewById<ImageView>(R.id.headerImage)
        Picasso.get()
                .load(url)
                .placeholder(R.color.accent_bgrey)
                .into(imageView, object : Callback {
                    override fun onSuccess() {

                    }

                    override fun onError(e: Exception) {
                        imageView.setBackgroundColor(Color.GRAY)
                    }
                })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Menu setup errors are swallowed, leaving restoreModeText null; the restore button then
        // simply has no listener or colour.
        try {
            // Inflate the menu; this adds items to the action bar if it is present.
            menuInflater.inflate(R.menu.nivlivebuy, menu)
            val restoreItem = menu?.findItem(R.id.restore_menu)
            val restoreView = MenuItemCompat.getActionView(restoreItem)
            // The restore control is the menu item's custom action view rather than a normal item,
            // so clicks are wired on its TextView directly.
            restoreModeText = restoreView.findViewById<View>(R.id.restore_mode_niv) as TextView
            restoreModeText?.setOnClickListener(View.OnClickListener { onRestoreClick(it) })
            val modoClaro  = ResourceUtils.lightTema(mode)

            //set color menu
            if (modoClaro) {
                // Icons are mutated before tinting so the colour filter does not change the shared
                // drawable used elsewhere.
                val size = menu?.size() ?: 0
                if (size > 0) {
                    for (i in 0 until size) {
                        val drawable = menu?.getItem(i)?.icon
                        if (drawable != null) {
                            drawable.mutate()
                            drawable.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                                ContextCompat.getColor(this, R.color.white),
                                BlendModeCompat.SRC_ATOP
                            )
                        }
                    }
                }
                restoreModeText?.setTextColor(Color.WHITE)
                restoreModeText?.setBackgroundResource(R.drawable.border_textview_white)
            } else {
                restoreModeText?.setTextColor(Color.BLACK)
                restoreModeText?.setBackgroundResource(R.drawable.border_textview_black)
            }
        } catch (exp: Exception) {
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up arrow behaves like the system back button.
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun onBuyButtonClick(view: View) {
        startPurchase()
    }

    private fun onBuyLayoutClick(view: View) {
        startPurchase()
    }

    private fun onRestoreClick(view: View) {
        restorePurchases()
    }

    private fun startPurchase() {
        try {
            // The checkout-started analytics event is best-effort; any failure is ignored so the
            // purchase still launches.
            val logger = AppEventsLogger.newLogger(this)
            logger.logEvent("fb_mobile_initiated_checkout")
        } catch (exception: Exception) {
        }
        launchBillingFlow()
    }

    private fun launchBillingFlow() {
        val details = skuDetails
        if (details != null) {
            val params = BillingFlowParams.newBuilder()
                .setSkuDetails(details)
                .build()
            // A null result happens only when billingClient is null; an error result from Play is
            // not checked here and arrives through purchaseListener instead.
            val result = billingClient?.launchBillingFlow(this, params)
            if (result == null) {
                onBillingUnavailable()
            }
        } else {
            onBillingUnavailable()
        }
    }

    private fun onBillingUnavailable() {
        // Nothing to do when the purchase flow could not be launched.
    }

    private fun onSkuDetailsResponse(billingResult: BillingResult, list: List<SkuDetails>?) {
        // Response code 0 is OK in the billing library. Only one item is requested, so the loop
        // normally runs once; with several, the last one shown becomes skuDetails.
        if (billingResult.responseCode == 0 && list != null && list.isNotEmpty()) {
            for (skuDetails in list) {
                Log.v("TAG_INAPP", "skuDetailsList : " + list)
                showPrice(skuDetails)
            }
        }
    }

    private fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?) {
        Log.v("TAG_INAPP", "billingResult responseCode : " + billingResult.responseCode)
        // Codes follow the billing library: 1 is user cancelled, 7 is item already owned; owned
        // counts as a restore, and every other failure shows the purchase-failed message.
        if (billingResult.responseCode == 0 && list != null) {
            for (purchase in list) {
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == 1) {
            showPurchaseMessage(1)
        } else if (billingResult.responseCode == 7) {
            //Item already owned
            grantNoAds(2)
        } else {
            showPurchaseMessage(1)
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        Log.v("TAG_INAPP", "handlePurchase : $purchase")
        // Pending purchases fall through and are ignored, and already acknowledged ones are not
        // granted here; ads are removed only from the acknowledgment callback.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingClient?.acknowledgePurchase(params) { billingResult ->
                    onAcknowledgeResponse(billingResult)
                }
            }
        }
    }

    private fun onAcknowledgeResponse(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Log.v("TAG_INAPP", "response code: $responseCode")
        Log.v("TAG_INAPP", "debugMessage : $debugMessage")
        // A successful acknowledgment is the only path that reports a new purchase, with source 1
        // selecting the purchase-successful message and revenue event.
        if (billingResult.responseCode == 0) {
            grantNoAds(1)
            Log.d("TAG_INAPP", " Update the appropriate tables/databases to grant user the items")
        } else {
            Log.w("TAG_INAPP", billingResult.debugMessage)
            showPurchaseMessage(1)
        }
    }

    /**
     * source 2 means the item was found already owned or restored and shows the restore message;
     * any other value is treated as a fresh purchase.
     */
    private fun grantNoAds(source: Int) {
        Log.v("TAG_INAPP", "compra_no_ads")
        prefsEditor?.putBoolean("compra_noads", true)
        // commit writes synchronously, so the flag is on disk before BackupManager is told the
        // data changed and schedules a backup.
        prefsEditor?.commit()
        backupManager?.dataChanged()
        if (source == 2) {
            Snackbar.make(
                    this.findViewById<CoordinatorLayout>(R.id.coordinator),
                    getString(R.string.restore_purchase_config),
                    Snackbar.LENGTH_LONG
            ).show()
        } else {
            Snackbar.make(
                    this.findViewById<CoordinatorLayout>(R.id.coordinator),
                    getString(R.string.purchase_successful),
                    Snackbar.LENGTH_LONG
            ).show()
            try {
                val logger = AppEventsLogger.newLogger(this)
                // The logged revenue is a fixed 9.99 USD, not the price Play returned in
                // skuDetails.
                val purchaseContinueAmount: BigDecimal = BigDecimal.valueOf(9.99)
                val currency = Currency.getInstance("USD")
                logger.logPurchase(purchaseContinueAmount, currency)
            } catch (exception: Exception) {
            }
        }
    }

    /**
     * source 2 shows the restore-not-found text and any other value the purchase-failed text; both
     * wrap to several lines.
     */
    private fun showPurchaseMessage(source: Int) {
        if(source == 2) {
            val snackbar = Snackbar.make(
                this.findViewById<CoordinatorLayout>(R.id.coordinator),
                getString(R.string.restore_purchase_no_config),
                Snackbar.LENGTH_LONG
            ) // Don't forget to show!
            snackbar.makeSnackbarMultiline()
            snackbar.show()
        } else {
            val snackbar = Snackbar.make(
                this.findViewById<CoordinatorLayout>(R.id.coordinator),
                getString(R.string.purchase_no_successful),
                Snackbar.LENGTH_LONG
            ) // Don't forget to show!
            snackbar.makeSnackbarMultiline()
            snackbar.show()
        }
    }

    private fun restorePurchases() {
        Log.v("TAG_INAPP","restore 1")
        try {
            val mAuth: FirebaseAuth = FirebaseAuth.getInstance()
            val user: FirebaseUser? = mAuth.currentUser
            // With no signed-in user, or when the stored value is false, missing or the read is
            // cancelled, the restore falls back to Play's local purchase cache.
            if (user != null) {
                val databaseReference: DatabaseReference = FirebaseDatabase.getInstance().reference
                databaseReference.child("users").child(user.uid).child("noads").addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(databaseError: DatabaseError) {
                        queryPurchases()
                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        val value = dataSnapshot.getValue(Boolean::class.java)
                        if (value != null) {
                            if (value) {
                                grantNoAds(2)
                            } else {
                                queryPurchases()
                            }
                        } else {
                            queryPurchases()
                        }
                    }
                })
            } else {
                queryPurchases()
            }
        }catch (exception: Exception){
            // Any exception from the Firebase calls is only logged, so the user sees no message in
            // that case.
            Log.v("TAG_INAPP", exception.localizedMessage)
        }

    }

    private fun queryPurchases() {
        // This synchronous query reads the purchases Play has cached for in-app items; a null
        // client or an empty list ends in the restore-not-found message.
        val purchasesResult = billingClient?.queryPurchases("inapp")
        Log.v("TAG_INAPP", purchasesResult.toString())
        if (purchasesResult != null && purchasesResult.purchasesList != null && purchasesResult.purchasesList!!.size > 0) {
            for (purchase in purchasesResult.purchasesList!!) {
                // Only the first SKU of each purchase is logged and compared against the no-ads
                // item.
                Log.v("TAG_INAPP", purchase.skus[0])
                Log.v("TAG_INAPP", purchase.orderId)
                Log.v("TAG_INAPP", purchase.originalJson)
                if (purchase.skus[0] == "com.pelnevio.bibleoffline_ru_synodal_1876.item.noads") {
                    grantNoAds(2) //shoud be 2
                    // Returning here stops after the first match and skips the failure message
                    // below.
                    return
                }
            }
        }
        showPurchaseMessage(2)
    }

    private fun initBillingClient() {
        // Pending purchases must be enabled or building the client fails; the listener set here
        // receives all purchase updates.
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchaseListener)
            .enablePendingPurchases()
            .build()
        startBillingConnection()
    }

    private fun startBillingConnection() {
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // The item's details are requested only after a successful connection, because
                // querying a disconnected client fails.
                if (billingResult.responseCode == 0) {
                    Log.d("TAG_INAPP", "Setup Billing Done")
                    querySkuDetails()
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    private fun querySkuDetails() {
        val skuList = ArrayList<String>()
        // The product id here must match the one checked in queryPurchases, or restore and buy
        // refer to different items.
        skuList.add("com.pelnevio.bibleoffline_ru_synodal_1876.item.noads")
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType("inapp")
        billingClient?.querySkuDetailsAsync(params.build()) { billingResult, list ->
            onSkuDetailsResponse(billingResult, list)
        }
    }

    // This will update the UI with the details fetched from Google
    private fun showPrice(details: SkuDetails?) {
        if(details != null) {
            // Storing the details is what enables launchBillingFlow; the price and description
            // views come from the same object.
            skuDetails = details
            try {
                findViewById<ProgressBar>(R.id.loadingProgress).visibility = View.GONE
                findViewById<TextView>(R.id.skuInfoText).visibility = View.VISIBLE
                findViewById<TextView>(R.id.skuInfoText).text = details.price
                findViewById<TextView>(R.id.skuDetailText).text = details.description
            } catch (exception: Exception) {
            }
        }
    }

    /**
     * Member extension that turns off single-line mode on the Snackbar's text view so long
     * messages wrap, returning the same Snackbar for chaining.
     */
    fun Snackbar.makeSnackbarMultiline(): Snackbar {
        (this.view.findViewById<View>(R.id.snackbar_text) as? TextView)?.isSingleLine = false
        return this
    }
}

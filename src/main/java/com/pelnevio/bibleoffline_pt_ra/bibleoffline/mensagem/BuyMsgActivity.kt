/*
 * Shows an offer screen for one paid item. It loads header and message images, shows the store
 * price, and lets the user buy or restore the item, then records ownership and opens the language
 * download screen. onCreate reads the theme from the "Options" preferences, builds the toolbar and
 * images, then connects to the billing service. The billing setup callback queries product
 * details, and showPrice stores them in skuDetails, which launchBillingFlow needs before any
 * purchase can start. Purchase results come in through purchasesListener, pass through
 * onPurchasesUpdated and handlePurchase, and end in markPurchased, the one place that writes the
 * ownership flag and opens the next screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.Drawable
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
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.MenuItemCompat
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
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.facebook.appevents.AppEventsLogger
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso
import java.math.BigDecimal
import java.util.Currency

/**
 * Restore first checks a per-user Boolean in the Firebase Realtime Database, then falls back to
 * purchases cached by the billing client; both paths end in markPurchased or showPurchaseFailure.
 */
class BuyMsgActivity : AppCompatActivity() {
    /**
     * The preferences and one editor are created once in onCreate; markPurchased writes
     * "compra_msg" through this editor.
     */
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    /**
     * dataChanged is called after the flag is written, so the new preference is picked up on the
     * next backup pass.
     */
    private var backupManager: BackupManager? = null
    /**
     * Read from "modo" in onCreate; 0 selects the collapsing-toolbar recolouring in setupToolbar,
     * and 1 or more selects a theme through ResourceUtils before the layout is inflated.
     */
    private var themeMode = 0
    private var billingClient: BillingClient? = null
    /**
     * Stays null until showPrice receives product details; while it is null, a buy tap only
     * reaches onCheckoutUnavailable.
     */
    private var skuDetails: SkuDetails? = null
    /**
     * Assigned only in onCreateOptionsMenu, which can run after the toolbar offset listener starts
     * firing, so every use is a null-checked call.
     */
    private var restoreModeView: TextView? = null
    /**
     * Prefix for every image path loaded into this screen.
     */
    private var baseUrl = "https://media-cdn.example"
    private var bibleVersion = "acf"

    /**
     * The analytics call sits in its own try, so a logging failure never stops the billing flow
     * from starting.
     */
    private fun startCheckout() {
        try {
            val logger = AppEventsLogger.newLogger(this)
            logger.logEvent("fb_mobile_initiated_checkout")
        } catch (e: Exception) {
        }
        launchBillingFlow()
    }

    private fun launchBillingFlow() {
        // The code is null when skuDetails or billingClient is null. Any returned code, including
        // an error, ends the method here, because purchase outcomes arrive later through
        // purchasesListener.
        val responseCode = skuDetails?.let { details ->
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(details)
                .build()
            billingClient?.launchBillingFlow(this, billingFlowParams)?.responseCode
        }

        if (responseCode == null) {
            // Only writes a log entry; the user sees no message.
            onCheckoutUnavailable()
        }
    }

    /**
     * Picasso fetches both images asynchronously, so the views fill in after onCreate returns;
     * 2.jpg goes to the second view and 1.jpg to the first.
     */
    private fun loadImages() {
        val urlmsg = "$baseUrl/mensagem/2.jpg"
        val urlmsg1 = "$baseUrl/mensagem/1.jpg"

        Picasso.get().load(urlmsg).into(findViewById<ImageView>(R.id.secondMessageImage))
        Picasso.get().load(urlmsg1).into(findViewById<ImageView>(R.id.firstMessageImage))
    }

    private fun setupToolbar() {
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        // The action bar was just set from the toolbar; the try keeps any failure here from
        // stopping the rest of the toolbar setup.
        try {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        } catch (_: Exception) {
        }

        val collapsingToolbarLayout: CollapsingToolbarLayout = findViewById(R.id.toolbar_layout)
        val appBarLayout: AppBarLayout = findViewById(R.id.app_bar)

        // Only theme 0 gets a collapse listener; in the other themes the icons stay white.
        if (themeMode == 0) {
            collapsingToolbarLayout.setCollapsedTitleTextColor(Color.BLACK)
            collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE)

            // Recolours the arrows and the restore button once the toolbar collapses
            appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
                val arrowcollor: Drawable? = ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_arrow_white_black_24dp,
                    null
                )

                // verticalOffset is 0 when the bar is fully expanded and grows more negative as it
                // scrolls up. At -250 the icons and the restore label turn black to match the
                // black collapsed title; at -100 they stay white over the header image.
                if (verticalOffset < -200) {
                    arrowcollor?.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            Color.parseColor("#000000"),
                            BlendModeCompat.SRC_ATOP
                        )
                    )
                    supportActionBar?.setHomeAsUpIndicator(arrowcollor)
                    val arrowcollor1: Drawable? = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_arrow_white_black_24dp,
                        null
                    )
                    arrowcollor1?.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            Color.parseColor("#000000"),
                            BlendModeCompat.SRC_ATOP
                        )
                    )
                    toolbar.overflowIcon = arrowcollor1

                    restoreModeView?.setTextColor(Color.BLACK)
                    restoreModeView?.setBackgroundResource(R.drawable.border_textview_black)
                } else {
                    arrowcollor?.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            Color.parseColor("#FFFFFF"),
                            BlendModeCompat.SRC_ATOP
                        )
                    )
                    supportActionBar?.setHomeAsUpIndicator(arrowcollor)
                    // The white branch also re-enables the up button, so returning to the expanded
                    // state keeps it visible.
                    supportActionBar?.setDisplayHomeAsUpEnabled(true)
                    val arrowcollor1: Drawable? = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_arrow_white_black_24dp,
                        null
                    )
                    arrowcollor1?.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            Color.parseColor("#FFFFFF"),
                            BlendModeCompat.SRC_ATOP
                        )
                    )
                    toolbar.overflowIcon = arrowcollor1

                    restoreModeView?.setTextColor(Color.WHITE)
                    restoreModeView?.setBackgroundResource(R.drawable.border_textview_white)
                }
            })
        } else {
            // In these themes both title colours are white and the arrow is tinted white once,
            // with no listener.
            collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE)
            collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE)

            val arrowcollor: Drawable? = ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_arrow_white_black_24dp,
                null
            )
            arrowcollor?.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    Color.parseColor("#FFFFFF"),
                    BlendModeCompat.SRC_ATOP
                )
            )
            supportActionBar?.setHomeAsUpIndicator(arrowcollor)
        }

        // The header image and title are set for every theme, after the colour setup.
        val headerimg = "$baseUrl/res/drawable/introducao/msgpt.jpg"
        title = getString(R.string.msgbiblia)
        Picasso.get().load(headerimg).into(findViewById<ImageView>(R.id.headerImage))
    }

    // restoreMode 2 means a restore, anything else a new purchase
    private fun showPurchaseFailure(restoreMode: Int) {
        if (restoreMode == 2) {
            // Wrapped so that longer failure texts wrap instead of being cut off at one line.
            makeSnackbarMultiline(
                Snackbar.make(
                    findViewById<CoordinatorLayout>(R.id.coordinator),
                    getString(R.string.restore_purchase_no_config),
                    Snackbar.LENGTH_LONG
                )
            ).show()
        } else {
            makeSnackbarMultiline(
                Snackbar.make(
                    findViewById<CoordinatorLayout>(R.id.coordinator),
                    getString(R.string.purchase_no_successful),
                    Snackbar.LENGTH_LONG
                )
            ).show()
        }
    }

    /**
     * restoreMode 2 shows the restore message and skips purchase analytics; any other value shows
     * the purchase message and logs a purchase. Both paths save the flag and then open the
     * language screen.
     */
    private fun markPurchased(restoreMode: Int) {
        prefsEditor?.putBoolean("compra_msg", true)
        // commit writes synchronously, so the flag is stored before the backup request and before
        // the next activity can read it.
        prefsEditor?.commit()

        backupManager?.dataChanged()
        if (restoreMode == 2) {
            Snackbar.make(
                findViewById<CoordinatorLayout>(R.id.coordinator),
                getString(R.string.restore_purchase),
                Snackbar.LENGTH_LONG
            ).show()
        } else {
            Snackbar.make(
                findViewById<CoordinatorLayout>(R.id.coordinator),
                getString(R.string.purchase_successful),
                Snackbar.LENGTH_LONG
            ).show()
            try {
                val logger = AppEventsLogger.newLogger(this)
                // The logged amount is a fixed 9.99 USD, not the price text shown from skuDetails.
                val price = BigDecimal.valueOf(9.99)
                val currency = Currency.getInstance("USD")
                logger.logPurchase(price, currency)
            } catch (_: Exception) {
            }
        }

        openLanguageActivity()
    }

    private fun openLanguageActivity() {
        val intent = Intent(this@BuyMsgActivity, LangNewActivity::class.java)
        // Passes the key "versaodownload" with "msgpt", the same token that ends the product id
        // and names the Firebase child.
        intent.putExtra("versaodownload", "msgpt")
        startActivity(intent)
    }

    private fun handlePurchase(purchase: Purchase) {
        Log.v("TAG_INAPP", "handlePurchase : $purchase")
        // Only completed, unacknowledged purchases go on. Pending or already acknowledged ones
        // pass through with no message. Google Play refunds purchases that are not acknowledged
        // within a few days.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            billingClient?.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                val responseCode = billingResult.responseCode
                val debugMessage = billingResult.debugMessage
                Log.v("TAG_INAPP", "response code: $responseCode")
                Log.v("TAG_INAPP", "debugMessage : $debugMessage")
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // A successful acknowledgement counts as a new purchase (1), so the purchase
                    // message and analytics apply.
                    markPurchased(1)
                    Log.d("TAG_INAPP", " Update the appropriate tables/databases to grant user the items")
                } else {
                    Log.w("TAG_INAPP", billingResult.debugMessage)
                    showPurchaseFailure(1)
                }
            }
        }
    }

    private fun onCheckoutUnavailable() {
        Log.v("Restore Function", "2")
    }

    private fun onBuyClick(view: View) {
        startCheckout()
    }

    private fun onBuyLayoutClick(view: View) {
        startCheckout()
    }

    private fun onRestoreClick(view: View) {
        checkRemotePurchase()
    }

    /**
     * Maps billing results to outcomes. OK with a non-null list handles each purchase, and OK with
     * a null list falls to the final failure. ITEM_ALREADY_OWNED is treated as a restore (2), so a
     * user who already owns the item and taps buy still gets it unlocked.
     */
    private fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        Log.v("TAG_INAPP", "billingResult responseCode : ${billingResult.responseCode}")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            showPurchaseFailure(1)
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            markPurchased(2)
        } else {
            showPurchaseFailure(1)
        }
    }

    /**
     * Asks only for the single product id, as a one-time in-app item.
     */
    private fun querySkuDetails() {
        val skuList = ArrayList<String>()
        skuList.add("com.pelnevio.bibleoffline_ru_synodal_1876.item.msgpt")
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient?.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            onSkuDetailsResponse(billingResult, skuDetailsList)
        }
    }

    /**
     * On an error code or an empty list nothing is shown: the price spinner keeps running and
     * skuDetails stays null. If several details came back, the last one looped over would be kept.
     */
    private fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val skuDetailsList1 = skuDetailsList ?: emptyList()
            if (skuDetailsList1.isNotEmpty()) {
                for (skuDetails in skuDetailsList1) {
                    Log.v("TAG_INAPP", "skuDetailsList : $skuDetailsList")
                    showPrice(skuDetails)
                }
            }
        }
    }

    /**
     * Starts the restore path: signed-in user's remote flag first, then locally cached store
     * purchases.
     */
    private fun checkRemotePurchase() {
        Log.v("Restore", "click")
        try {
            val mUser = FirebaseAuth.getInstance().currentUser
            if (mUser != null) {
                val mDatabase = FirebaseDatabase.getInstance().reference
                val pathReference = mDatabase
                    .child("users")
                    .child(mUser.uid)
                    .child("msgpt")

                // A single-value listener reads the node once and detaches, so later changes to
                // the flag do not trigger restores.
                pathReference.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(databaseError: DatabaseError) {
                        restoreLocalPurchases()
                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // true restores at once. false, a missing node (null), or a cancelled read
                        // all fall back to the local store check.
                        val isPurchased = dataSnapshot.getValue(Boolean::class.java)
                        if (isPurchased != null) {
                            if (isPurchased) {
                                markPurchased(2)
                            } else {
                                restoreLocalPurchases()
                            }
                        } else {
                            restoreLocalPurchases()
                        }
                    }
                })
            } else {
                restoreLocalPurchases()
            }
        } catch (e: Exception) {
            // An exception thrown while starting the lookup is only logged; the user sees neither
            // success nor failure.
            Log.v("Restore", e.localizedMessage)
        }
    }

    /**
     * queryPurchases returns the purchases the billing client has cached. Only the first product
     * id of each purchase is compared; the first match restores and returns. A null client, an
     * empty list or no match shows the restore failure.
     */
    private fun restoreLocalPurchases() {
        Log.v("Restore Function", "1")
        val purchasesResult = billingClient?.queryPurchases(BillingClient.SkuType.INAPP)
        val purchases = purchasesResult?.purchasesList
        if (purchasesResult != null && purchases != null && purchases.size > 0) {
            for (purchase in purchasesResult.purchasesList!!) {
                if (purchase.skus[0] == "com.pelnevio.bibleoffline_ru_synodal_1876.item.msgpt") {
                    markPurchased(2)
                    return
                }
            }
        }
        showPurchaseFailure(2)
    }

    private fun initBillingClient() {
        // The listener is passed at build time, so every purchase update from launchBillingFlow
        // reaches onPurchasesUpdated. The billing library requires enablePendingPurchases before
        // build.
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchasesListener)
            .enablePendingPurchases()
            .build()

        startBillingConnection()
    }

    private fun startBillingConnection() {
        billingClient?.startConnection(object : BillingClientStateListener {
            // Product details are queried only after a successful setup. For any other code, and
            // on disconnect, nothing further is called here, so the price stays in its loading
            // state.
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d("TAG_INAPP", "Setup Billing Done")
                    querySkuDetails()
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Null details are ignored, so an earlier value is kept. The view updates sit in a try so that
     * a missing view does not stop skuDetails from being stored.
     */
    private fun showPrice(skuDetails: SkuDetails?) {
        if (skuDetails != null) {
            this.skuDetails = skuDetails
            try {
                findViewById<ProgressBar>(R.id.priceProgress).visibility = View.GONE
                findViewById<TextView>(R.id.priceText).visibility = View.VISIBLE
                findViewById<TextView>(R.id.priceText).text = skuDetails.price
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Finds the Material snackbar text view by id and turns off single-line mode; if the view is
     * not a TextView, the snackbar is returned unchanged.
     */
    fun makeSnackbarMultiline(snackbar: Snackbar): Snackbar {
        val textView = snackbar.view.findViewById<View>(R.id.snackbar_text)
        if (textView is TextView) {
            textView.setSingleLine(false)
        }
        return snackbar
    }

    /**
     * Property initializers run when the activity is constructed, so this listener exists before
     * onCreate calls initBillingClient, even though it is declared below the methods.
     */
    private val purchasesListener = PurchasesUpdatedListener { billingResult, list ->
        onPurchasesUpdated(billingResult, list)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        // MODE_PRIVATE keeps the file readable by this app only; the same "Options" file holds the
        // theme, the version and the purchase flag.
        prefs =
            getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        // Defaults to 0 when "modo" is missing, which keeps the theme from the manifest.
        themeMode = prefs?.getInt("modo", 0) ?: 1
        bibleVersion = prefs?.getString("versaob", getString(R.string.versaob)) ?: "acf"

        if (themeMode >= 1) {
            // setTheme must run before setContentView, or the inflated views would use the
            // previous theme.
            setTheme(ResourceUtils.themeForMode(themeMode, false))
        }

        setContentView(R.layout.activity_buy_msg)

        ResourceUtils.initialize()
        // The toolbar is set up before the images load and before billing starts, so the screen is
        // drawn before any network or store reply arrives.
        setupToolbar()
        loadImages()

        val buyButton = findViewById<FloatingActionButton>(R.id.buyFab)
        buyButton.setOnClickListener { view: View -> onBuyClick(view) }

        val layoutbuyButton = findViewById<LinearLayout>(R.id.buyLayout)
        layoutbuyButton.setOnClickListener { view: View -> onBuyLayoutClick(view) }

        // Billing starts last; the price appears only when its asynchronous callbacks finish.
        initBillingClient()
    }

    /**
     * Inflates the menu whose action view holds the restore label, stores it in restoreModeView
     * for the collapse listener, and colours it by theme.
     */
    public override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        try {
            menuInflater.inflate(R.menu.nivlivebuy, menu)
            val restoreMenuItem = menu?.findItem(R.id.restore_menu)
            restoreModeView =
                MenuItemCompat.getActionView(restoreMenuItem).findViewById<View>(R.id.restore_mode_niv) as TextView
            restoreModeView?.setOnClickListener { view: View -> onRestoreClick(view) }

            val lightTheme: Boolean = ResourceUtils.lightTema(themeMode)
            if (lightTheme) {
                val size = menu?.size() ?: 0
                if (size > 0) {
                    for (i in 0 until size) {
                        val menuItem = menu?.getItem(i)
                        val drawable = menuItem?.icon
                        if (drawable != null) {
                            // mutate gives this icon its own drawable state, so the white filter
                            // does not tint other places that use the same drawable.
                            drawable.mutate()
                            drawable.setColorFilter(
                                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                                    ContextCompat.getColor(
                                        this@BuyMsgActivity, R.color.white
                                    ), BlendModeCompat.SRC_ATOP
                                )
                            )
                        }
                    }
                }
                restoreModeView?.setTextColor(Color.WHITE)
                restoreModeView?.setBackgroundResource(R.drawable.border_textview_white)
            } else {
                // In dark themes the label starts black on a black border. In theme 0 the collapse
                // listener switches it to white whenever the bar is expanded.
                restoreModeView?.setTextColor(Color.BLACK)
                restoreModeView?.setBackgroundResource(R.drawable.border_textview_black)
            }
        } catch (ignored: Exception) {
        }

        // Any exception, such as a missing action view, skips the remaining steps, so the label
        // may get no click listener or colours.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow behaves like the back button instead of navigating to a parent
        // activity.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}

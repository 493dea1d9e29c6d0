/*
 * Sells a one-time in-app item for the NIV Bible version through Google Play Billing and, once it
 * is owned, installs that version as the app's database. On create it reads the "Options"
 * preferences. If the item is already recorded as bought, it hands off to the download list.
 * Otherwise it connects the billing client, queries the item so its price can be shown, and
 * launches the purchase flow from the card or the button. Purchase outcomes arrive through the
 * updates listener, and bought purchases are acknowledged before onPurchaseSuccess records
 * ownership. That method then either reopens the main screen or obtains a gzip file, from local
 * storage or through DownloadTask, and unpacks it into the app's databases directory. A test
 * button streams a sample audio file, and a menu action restores an earlier purchase.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy

import android.Manifest
import android.app.ProgressDialog
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.Purchase.PurchaseState
import com.android.billingclient.api.Purchase.PurchasesResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.facebook.appevents.AppEventsLogger
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.BufferedInputStream
import java.math.BigDecimal
import java.net.URL
import java.util.ArrayList
import java.util.Currency
import java.util.zip.GZIPInputStream

class NivLiveBuyActivity : AppCompatActivity() {
    /**
     * prefs and prefsEditor work on the shared "Options" file. Every write below is committed and
     * then reported to backupManager, so the backup service sees the change.
     */
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var themeMode: Int = 0
    private var noAdsPurchased: Boolean? = null
    private var bibleVersion: String? = null
    /**
     * Stays 0 and is the value that onRequestPermissionsResult matches, so only requests made by
     * requestStoragePermission continue the install.
     */
    private var permissionRequestCode: Int = 0
    var view: View? = null
    private var billingClient: BillingClient? = null
    /**
     * Set only by showPrice after the product query succeeds. While it is null, launchBillingFlow
     * starts nothing, so a tap on buy before the price arrives has no effect.
     */
    private var skuDetails: SkuDetails? = null
    /**
     * The only product queried by queryProducts and the one matched when restoring.
     */
    private val productKey = "com.pelnevio.bibleoffline_ru_synodal_1876.item.nivlive"
    /**
     * Read from "compra_niv", the flag that onPurchaseSuccess sets to true.
     */
    private var nivPurchased: Boolean? = null
    /**
     * Attached to the restore menu item's action view. Any exception thrown while querying
     * purchases is swallowed, so a failed restore shows nothing.
     */
    private val restoreListener = View.OnClickListener {
        try {
            checkExistingPurchases()
        } catch (e: Exception) {

        }
    }
    private val purchasesListener = PurchasesUpdatedListener { result: BillingResult, purchases: MutableList<Purchase>? ->
        Log.v(TAG_INAPP, "billingResult responseCode : " + result.responseCode)
        // The case is chosen by response code. OK with a list sends each purchase to
        // handlePurchase, which grants the item only after acknowledgement. ITEM_ALREADY_OWNED
        // counts as a restore: from = 2 saves ownership and shows the restore message without
        // logging revenue. A cancel or any other code shows the purchase-failed snackbar.
        when {
            result.responseCode == BillingResponseCode.OK && purchases != null -> {
                for (purchase in purchases) {
                    handlePurchase(purchase)
                }
            }

            result.responseCode == BillingResponseCode.USER_CANCELED -> {
                showPurchaseResult(1)
            }

            result.responseCode == BillingResponseCode.ITEM_ALREADY_OWNED -> {
                onPurchaseSuccess(2)
            }
            else -> {
                showPurchaseResult(1)
            }
        }
    }

    /**
     * cardListener and buyListener behave the same way: each logs a checkout event, ignoring
     * logger failures, and then tries to start the purchase flow.
     */
    private val cardListener = View.OnClickListener {
        try {
            val logger = AppEventsLogger.newLogger(this)
            logger.logEvent("fb_mobile_initiated_checkout")
        } catch (e: Exception) {

        }
        launchBillingFlow()
    }

    private val buyListener = View.OnClickListener {
        try {
            val logger = AppEventsLogger.newLogger(this)
            logger.logEvent("fb_mobile_initiated_checkout")
        } catch (e: Exception) {

        }
        launchBillingFlow()
    }

    /**
     * Toggles the sample. A playing player is stopped and the label restored. Otherwise, including
     * when no player exists yet, playAudio builds a fresh player and the label switches to stop.
     */
    private val testListener = View.OnClickListener {
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
                findViewById<Button>(R.id.testButton).text = getString(R.string.nivbuytest)
            } else {
                try {
                    playAudio(audioUrl)
                    findViewById<Button>(R.id.testButton).text = getString(R.string.audio_stop)
                } catch (e: Exception) {

                    e.printStackTrace()
                }
            }
        } else {
            try {
                playAudio(audioUrl)
                findViewById<Button>(R.id.testButton).text = getString(R.string.audio_stop)
            } catch (e: Exception) {

                e.printStackTrace()
            }
        }
    }

    /**
     * The default is replaced in onCreate by a path under ResourceUtils' base URL. Outside code
     * can read the value but cannot set it.
     */
    var audioUrl = "https://bibleoffline.sfo2.cdn.digitaloceanspaces.com/audio/niv/16/43N_3.mp3"
        private set
    /**
     * Directory that "niv.jpg" is appended to. downloadVersion may replace it with the remote
     * config value "hostversion".
     */
    private var versionsUrl = "https://bibleoffline.sfo2.cdn.digitaloceanspaces.com/versions/"
    private var mediaPlayer: MediaPlayer? = null
    /**
     * downloadTotal and downloadedSize are written by DownloadTask in the background and compared
     * in onPostExecute to decide whether the download arrived whole.
     */
    var downloadTotal = 0
    var downloadedSize = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = getSharedPreferences("Options", 0)
        prefsEditor = prefs?.edit()
        noAdsPurchased = prefs?.getBoolean("compra_noads", false)
        themeMode = prefs?.getInt("modo", 0)!!
        bibleVersion = prefs?.getString("versaob", getString(R.string.versaob))
        nivPurchased = prefs?.getBoolean("compra_niv", false)
        // The theme has to be set before setContentView so that the inflated layout uses it.
        if (themeMode >= 1) {
            setTheme(ResourceUtils.themeForMode(themeMode, true))
        }
        setContentView(R.layout.nivlivebuy)

        // The billing connection starts before the views are wired. The price fills in later,
        // whenever the asynchronous query returns.
        setupBillingClient()
        val baseUrl: String? = ResourceUtils.getBaseUrl()
        audioUrl = baseUrl + ("/audio/niv/16/43N_3.mp3")
        versionsUrl = baseUrl + ("/versions/")
        val cardInApp: CardView = findViewById(R.id.buyCard)
        val buyInApp: Button = findViewById(R.id.buyButton)
        cardInApp.setOnClickListener(cardListener)
        buyInApp.setOnClickListener(buyListener)
        findViewById<Button>(R.id.testButton).setOnClickListener(testListener)
        // An earlier purchase skips this screen and goes to the download list. The billing client
        // and listeners above were already set up by this point.
        if (nivPurchased == true) {
            val intent = Intent(this, NivLiveListDownload::class.java)
            startActivity(intent)
            finish()
        }

        title = ""
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        try {
            val inflater: MenuInflater = menuInflater
            inflater.inflate(R.menu.nivlivebuy, menu)
            // The restore entry uses a custom action view, and its TextView, not the menu item,
            // receives the restore click.
            val item: MenuItem? = menu?.findItem(R.id.restore_menu)
            val tvCheckBox =
                MenuItemCompat.getActionView(item).findViewById<View>(R.id.restore_mode_niv) as TextView
            tvCheckBox.setOnClickListener(restoreListener)
            // On light themes every menu icon is tinted white. mutate() keeps the tint from
            // reaching other users of the same drawable. Example with 2 items: i = 0 is tinted,
            // ++i gives 1 < 2 and the loop continues; i = 1 is tinted, ++i gives 2 and it breaks.
            if (ResourceUtils.lightTema(themeMode)) {
                var i = 0
                val menuSize: Int = menu?.size() ?: 0
                if (menuSize > 0) {
                    while (true) {
                        val icon: Drawable? = menu?.getItem(i)?.icon
                        if (icon != null) {
                            icon.mutate()
                            icon.setColorFilter(
                                ContextCompat.getColor(
                                    this,
                                    R.color.white
                                ), PorterDuff.Mode.SRC_ATOP
                            )
                        }
                        if (++i >= menuSize)
                            break
                    }
                }
                tvCheckBox.setTextColor(Color.WHITE)
                tvCheckBox.setBackgroundResource(R.drawable.border_textview_white)
            } else {
                tvCheckBox.setTextColor(Color.BLACK)
                tvCheckBox.setBackgroundResource(R.drawable.border_textview_black)
            }
        } catch (ignored: Exception) {
        }

        // Any failure while styling is ignored, so the menu is still returned to the framework.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player so streaming does not outlive the screen.
        releaseMediaPlayer()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun onBillingUnavailable() {
    }

    /**
     * Keeps the details for launchBillingFlow and shows the store's formatted price. A null
     * argument changes nothing.
     */
    private fun showPrice(skuDetails: SkuDetails?) {
        if (skuDetails != null) {
            this.skuDetails = skuDetails
            try {
                findViewById<TextView>(R.id.priceLabel).text = skuDetails.price
            } catch (ignored: Exception) {

            }
        }
    }

    /**
     * Params exist only when skuDetails is known. The result code is null when either the details
     * or the client is missing, and only that case goes to onBillingUnavailable. The outcome of a
     * flow that did start arrives in purchasesListener.
     */
    private fun launchBillingFlow() {
        val flowParams: BillingFlowParams? = skuDetails?.let {
            BillingFlowParams
                .newBuilder()
                .setSkuDetails(it)
                .build()
        }
        val responseCode: Int? = flowParams?.let {
            billingClient?.launchBillingFlow(
                this, it
            )?.responseCode
        }
        if (responseCode == null) {
            onBillingUnavailable()
        }
    }

    /**
     * from = 2 means a restore found no matching purchase. Any other value means a purchase failed
     * or was cancelled.
     */
    private fun showPurchaseResult(from: Int) {
        if (from == 2) {
            Snackbar.make(
                findViewById<LinearLayout>(
                    R.id.rootLayout
                ),
                getString(R.string.restore_purchase_no_config),
                Snackbar.LENGTH_LONG
            ).show()
        } else {
            Snackbar.make(
                findViewById<LinearLayout>(
                    R.id.rootLayout
                ),
                getString(R.string.purchase_no_successful),
                Snackbar.LENGTH_LONG
            ).show()
        }
    }

    /**
     * from = 2 is a restore or an already-owned item; other values are a new purchase, which also
     * logs a 9.99 USD revenue event. Ownership is committed first, so even if the install below
     * fails, the next onCreate routes straight to the download list.
     */
    private fun onPurchaseSuccess(from: Int) {
        prefsEditor!!.putBoolean("compra_niv", true)
        prefsEditor!!.commit()
        backupManager!!.dataChanged()
        if (from == 2) {
            Snackbar.make(
                findViewById<LinearLayout>(
                    R.id.rootLayout
                ),
                getString(R.string.restore_purchase_config),
                Snackbar.LENGTH_LONG
            ).show()
        } else {
            try {
                val logger = AppEventsLogger.newLogger(this)
                logger.logPurchase(BigDecimal.valueOf(9.99), Currency.getInstance("USD"))
            } catch (e: Exception) {

            }

            Snackbar.make(
                findViewById<LinearLayout>(
                    R.id.rootLayout
                ),
                getString(R.string.purchase_successful),
                Snackbar.LENGTH_LONG
            ).show()
        }
        // If NIV is already the active version, only the main screen is reopened: the drawer
        // variant when "escolheumenu" is 1, which is also the default. Otherwise the database
        // still has to be installed.
        if (bibleVersion!!.contentEquals("niv")) {
            val menuItem = if (prefs == null) 1 else prefs?.getInt("escolheumenu", 1)
            val intent = Intent(this, YourAppMainActivity::class.java)
            if (menuItem == 1) {
                startActivity(Intent(this, YourAppMainActivityDrawer::class.java))
            } else {
                startActivity(intent)
            }
        } else {
            // On API 23 and above a missing read permission is requested first, and
            // onRequestPermissionsResult resumes the same copy-or-download choice.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            ) {
                requestStoragePermission()
            } else {
                // The same path is written by DownloadTask and read by both copy methods. An
                // existing file is reused instead of being downloaded again.
                val file: String =
                    this.getExternalFilesDir(null)!!.toString() + "/" + packageName + "/versions/niv.jpg"
                val f = File(file)
                if (f.exists()) {

                    copyDatabase(0)
                } else {
                    downloadVersion()
                }
            }
        }
    }

    /**
     * Only purchases in the PURCHASED state are handled, so pending ones do nothing here, and
     * neither does an already acknowledged purchase. The item is granted only when the
     * acknowledgement returns OK; any other result shows the failure snackbar.
     */
    private fun handlePurchase(purchase: Purchase) {
        Log.v(TAG_INAPP, "handlePurchase : $purchase")
        if (purchase.purchaseState == PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                // A local copy lets the null check and the call use the same client.
                val billingClient = this.billingClient
                if (billingClient != null) {
                    billingClient.acknowledgePurchase(
                        acknowledgePurchaseParams.build()
                    ) { billingResult ->
                        val responseCode: Int = billingResult.responseCode
                        val debugMessage: String = billingResult.debugMessage

                        Log.v(TAG_INAPP, "response code: $responseCode")
                        Log.v(TAG_INAPP, "debugMessage : $debugMessage")

                        if (billingResult.responseCode == BillingResponseCode.OK) {
                            onPurchaseSuccess(1)
                            Log.d(
                                TAG_INAPP,
                                " Update the appropriate tables/databases to grant user the items"
                            )
                        } else {
                            Log.w(TAG_INAPP, billingResult.debugMessage)
                            showPurchaseResult(1)
                        }
                    }
                }
            }

        }
    }

    /**
     * The field keeps the released instance afterwards; playAudio is what replaces it with a new
     * player.
     */
    private fun releaseMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer!!.release()
            } catch (e: Exception) {

                e.printStackTrace()
            }

        }
    }

    /**
     * Any earlier player is released before a new one is created. prepareAsync returns at once,
     * and playback starts from the prepared listener. Returning true from the error listener marks
     * the error as handled after the button label is reset.
     */
    private fun playAudio(url: String) {
        releaseMediaPlayer()
        mediaPlayer = MediaPlayer()
        mediaPlayer!!.setDataSource(url)
        // The stream is prepared in the background and starts once ready, so the screen stays responsive.
        mediaPlayer!!.setOnPreparedListener { it.start() }
        mediaPlayer!!.setOnErrorListener { _, _, _ -> findViewById<Button>(R.id.testButton).text = getString(R.string.nivbuytest); true }
        mediaPlayer!!.prepareAsync()
    }

    /**
     * Queries the single in-app product. On OK each returned detail goes through showPrice, so the
     * last one wins; with one SKU, that is the product. A failed or empty result leaves the price
     * label untouched and the buy buttons inert.
     */
    private fun queryProducts() {
        val skuList = ArrayList<String>()
        skuList.add(productKey)
        val params =
            SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient?.querySkuDetailsAsync(
            params.build()
        ) { billingResult: BillingResult?,
            skuDetailsList: MutableList<SkuDetails>? ->
            if (billingResult?.responseCode == BillingResponseCode.OK) {
                if (skuDetailsList?.isNotEmpty() == true) {
                    for (skuDetails in skuDetailsList) {
                        Log.v(TAG_INAPP, "skuDetailsList : $skuDetailsList")
                        showPrice(skuDetails)
                    }
                }
            }
        }
    }

    /**
     * When a rationale is due, an indefinite snackbar explains it, and its OK action makes the
     * request. Otherwise the request is made directly. The SDK checks are needed because
     * Activity.requestPermissions exists only from API 23.
     */
    private fun requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Snackbar.make(
                findViewById<LinearLayout>(R.id.rootLayout),
                R.string.permission_storage_vrationale,
                Snackbar.LENGTH_INDEFINITE
            ).setAction(R.string.changelog_ok_button) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        permissionRequestCode
                    )
                }
            }.show()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    permissionRequestCode
                )
            }
        }
    }

    // The bought NIV waited for the storage permission: once granted, it is copied or downloaded as after the purchase.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // firstOrNull covers an interrupted request, which delivers an empty grant array.
        if (requestCode == permissionRequestCode && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            val file = File(this.getExternalFilesDir(null)!!.toString() + "/" + packageName + "/versions/niv.jpg")
            if (file.exists()) copyDatabase(0) else downloadVersion()
        }
    }

    /**
     * Reads the purchases the billing client already knows about, synchronously. The first
     * purchase whose first SKU equals productKey restores the item. A null or empty list, or no
     * match, shows the restore-failed message.
     */
    private fun checkExistingPurchases() {
        val purchasesResult: PurchasesResult? =
            billingClient?.queryPurchases(BillingClient.SkuType.INAPP)
        val purchases: MutableList<Purchase>? = purchasesResult?.purchasesList
        if (purchases != null && purchases.size > 0) {
            for (purchase in purchases) {
                if (purchase.skus[0] == productKey) {
                    onPurchaseSuccess(2)
                    return
                }
            }
            showPurchaseResult(2)
        } else {
            showPurchaseResult(2)
        }
    }

    /**
     * The library requires enablePendingPurchases before build(). The listener set here receives
     * every purchase update.
     */
    private fun setupBillingClient() {
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchasesListener)
            .enablePendingPurchases()
            .build()

        startConnection()
    }

    /**
     * The product query runs only after setup reports OK; other setup results leave the price
     * unfetched.
     */
    private fun startConnection() {
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode: Int = billingResult.responseCode
                if (responseCode == BillingResponseCode.OK) {
                    Log.d(TAG_INAPP, "Setup Billing Done")
                    queryProducts()
                }
            }

            override fun onBillingServiceDisconnected() {

            }
        })
    }

    // from == 1 reads the bundled asset, anything else the downloaded file
    private fun copyDatabase(from: Int) {
        // Either source is gzip and is inflated into the databases directory beside filesDir.
        // Example: with filesDir "/data/user/0/pkg/files", the cut at the last "/" gives
        // "/data/user/0/pkg", and the output becomes "/data/user/0/pkg/databases/" plus the
        // db_name string.
        try {
            val myInput: InputStream = if (from == 1) {
                assets.open(resources.getString(R.string.db_name))
            } else {
                val file: String =
                    this.getExternalFilesDir(null)!!.toString() + "/" + packageName + "/versions/niv.jpg"
                FileInputStream(file)
            }
            val myInput1: InputStream = GZIPInputStream(myInput)
            val outFileName =
                filesDir.path.substring(0, filesDir.path.lastIndexOf("/")) + "/databases/" + resources.getString(
                    R.string.db_name
                )
            val myOutput: OutputStream = FileOutputStream(outFileName)
            val buffer = ByteArray(1024)
            var length: Int
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while (true) {
                length = myInput1.read(buffer)
                if (length > 0) {
                    myOutput.write(buffer, 0, length)
                } else {
                    break
                }
            }
            myOutput.flush()
            myOutput.close()
            myInput1.close()
            myInput.close()
            // The bundled asset is the app's own version, not the NIV.
            prefsEditor!!.putString("versaob", if (from == 1) getString(R.string.versaob) else "niv")
            prefsEditor!!.commit()
            backupManager!!.dataChanged()
            // Opens the main screen the same way onPurchaseSuccess does.
            val menuItem = if (prefs == null) 1 else prefs?.getInt("escolheumenu", 1)
            val intent = Intent(this, YourAppMainActivity::class.java)
            if (menuItem == 1) {
                startActivity(Intent(this, YourAppMainActivityDrawer::class.java))
            } else {
                startActivity(intent)
            }
        } catch (e: IOException) {
            // Any read or write failure shows the download-error dialog. Problems while building
            // the dialog are ignored.
            try {
                val builder = AlertDialog.Builder(this)
                builder.setMessage(getString(R.string.errodown))
                    .setCancelable(false)
                    .setNegativeButton(
                        getString(R.string.close)
                    ) { dialog, _ ->
                        dialog.cancel()
                    }
                val alert = builder.create()
                alert.show()
            } catch (ignored: Exception) {
            }

            // The downloaded file is deleted so that a later attempt downloads it again instead of
            // reusing it.
            val file = File(
                this.getExternalFilesDir(null)!!
                    .toString() + "/" + packageName + "/versions/niv.jpg"
            )
            file.delete()
            // Falls back to the bundled asset once; if that fails too, there is nothing left to copy.
            if (from != 1) copyDatabase(1)
        }

    }

    /**
     * Without a network only an informational dialog appears. With one, a non-empty "hostversion"
     * from remote config replaces the versions directory, and "niv.jpg" under it is fetched by
     * DownloadTask.
     */
    private fun downloadVersion() {
        val isInternet = isNetworkAvailable
        if (isInternet) {
            val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            if (mFirebaseRemoteConfig.getString("hostversion") != "") {
                versionsUrl = mFirebaseRemoteConfig.getString("hostversion")
            }
            val url = versionsUrl + "niv.jpg"

            DownloadTask().execute(url)
        } else {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(getString(R.string.isdownload))
                .setCancelable(false)
                .setNegativeButton(
                    getString(R.string.close)
                ) { dialog, _ ->
                    dialog.cancel()
                }
            val alert = builder.create()
            alert.show()
        }
    }

    /**
     * Runs in a fixed order. onPreExecute shows a progress dialog, doInBackground writes the file
     * and publishes percentages, and onPostExecute compares sizes. On a match it installs through
     * copyDatabaseFromSource; otherwise it deletes the file and shows an error.
     */
    inner class DownloadTask :
        AsyncTask<String, String, String>() {
        private var progressDialog: ProgressDialog? = null
        private var progress: Int = 0

        /**
         * Performs the same inflate-and-switch as copyDatabase, but has no IOException handling of
         * its own. It also stores 0 under "niv" in the same commit that selects the version.
         */
        fun copyDatabaseFromSource(from: Int) {
            val myInput: InputStream = if (from == 1) {
                assets.open(resources.getString(R.string.db_name))
            } else {
                val file: String =
                    this@NivLiveBuyActivity.getExternalFilesDir(null)!!
                        .toString() + "/" + packageName + "/versions/niv.jpg"
                FileInputStream(file)
            }
            val myInput1: InputStream = GZIPInputStream(myInput)
            val outFileName =
                filesDir.path.substring(0, filesDir.path.lastIndexOf("/")) + "/databases/" + resources.getString(
                    R.string.db_name
                )
            val myOutput: OutputStream = FileOutputStream(outFileName)
            val buffer = ByteArray(1024)
            var length: Int
            while (true) {
                length = myInput1.read(buffer)
                if (length > 0) {
                    myOutput.write(buffer, 0, length)

                } else {
                    break
                }
            }
            myOutput.flush()
            myOutput.close()
            myInput1.close()
            prefsEditor!!.putString("versaob", "niv")
            prefsEditor!!.putInt("niv", 0)
            prefsEditor!!.commit()
            backupManager!!.dataChanged()
            val menuItem = if (prefs == null) 1 else prefs?.getInt("escolheumenu", 1)
            val intent = Intent(this@NivLiveBuyActivity, YourAppMainActivity::class.java)
            if (menuItem == 1) {
                startActivity(Intent(this@NivLiveBuyActivity, YourAppMainActivityDrawer::class.java))
            } else {
                startActivity(intent)
            }
        }

        /**
         * One connection is opened just to read the content length, then url.openStream() opens a
         * separate stream for the data. Any exception is swallowed and null is returned, leaving
         * the size check in onPostExecute to decide.
         */
        override fun doInBackground(vararg args: String): String? {
            try {
                val url = URL(args[0])
                val connection = url.openConnection()
                connection.connect()
                val fileLength = connection.contentLength
                downloadTotal = fileLength
                val input = url.openStream()
                val input1 = BufferedInputStream(input)
                val localVersionPath: String =
                    this@NivLiveBuyActivity.getExternalFilesDir(null)!!
                        .toString() + "/" + packageName + "/versions/"
                // Creates the versions directory if it is missing so that the FileOutputStream
                // below can open the file.
                File(localVersionPath).mkdirs()
                val localVersionFile: String =
                    this@NivLiveBuyActivity.getExternalFilesDir(null)!!
                        .toString() + "/" + packageName + "/versions/niv.jpg"

                val output = FileOutputStream(localVersionFile)

                val data = ByteArray(1024)
                var total = 0L
                var count: Int
                while (true) {
                    count = input1.read(data)
                    if (count == -1)
                        break
                    total += count
                    // total is a Long, so total * 100 cannot overflow. Example: 512000 of 1024000
                    // bytes gives 51200000 / 1024000 = 50.
                    publishProgress("" + (total * 100 / fileLength).toInt())
                    output.write(data, 0, count)
                }

                output.flush()
                output.close()
                input1.close()

                val downloadedFile: String =
                    this@NivLiveBuyActivity.getExternalFilesDir(null)!!
                        .toString() + "/" + packageName + "/versions/niv.jpg"

                val f = File(downloadedFile)
                val fis = FileInputStream(f)

                // For a local file, available() is taken as the file's size and compared with the
                // reported content length.
                downloadedSize = fis.available()
                fis.close()
            } catch (ignored: Exception) {

            }

            return null
        }

        override fun onCancelled(result: String?) {
            // Dismisses the dialog when the task is cancelled. Cancelling the dialog itself does
            // not cancel the task, because its cancel listener is empty.
            progressDialog!!.dismiss()
        }

        override fun onProgressUpdate(vararg values: String) {
            try {
                // Values that are not numbers are ignored, leaving the bar where it was.
                progressDialog!!.progress = Integer.parseInt(values[0])
            } catch (ignored: Exception) {

            }

        }

        /**
         * Runs on the main thread after the download. Example: a reported length of 1024000 and a
         * 1024000-byte file install the database. A server reporting -1 as the length never
         * matches, so the file is deleted and the error dialog shown.
         */
        override fun onPostExecute(result: String?) {
            try {
                progressDialog!!.dismiss()
            } catch (ignored: Exception) {

            }

            // A download that failed before anything was read leaves both counters at 0.
            if (downloadedSize > 0 && downloadTotal == downloadedSize) {
                copyDatabaseFromSource(0)
            } else {
                try {
                    val file = File(
                        this@NivLiveBuyActivity.getExternalFilesDir(null)!!
                            .toString() + "/" + packageName + "/versions/niv.jpg"
                    )
                    file.delete()
                } catch (ignored: Exception) {

                }

                try {
                    val builder = AlertDialog.Builder(this@NivLiveBuyActivity)
                    builder.setMessage(getString(R.string.errodown))
                        .setCancelable(false)
                        .setNegativeButton(
                            getString(R.string.close)
                        ) { dialog, _ ->
                            dialog.cancel()
                        }
                    val alert = builder.create()
                    alert.show()
                } catch (ignored: NullPointerException) {

                }
            }
        }

        /**
         * The horizontal bar's default maximum of 100 matches the percentages published above. The
         * window flag keeps the screen on during the download.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = ProgressDialog(this@NivLiveBuyActivity)
            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog!!.setCancelable(true)
            progressDialog!!.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            progressDialog!!.setMessage(getString(R.string.msgdown) + "\nNIV (English)")
            progress = 0
            if (progressDialog != null) {
                progressDialog!!.show()
            }
            progressDialog!!.setOnCancelListener { }
        }
    }

    //Method to search internet connection
    val isNetworkAvailable: Boolean
        get() {
            val connectivityManager =
                getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
        }

    companion object {
        /**
         * Log tag shared by every billing message in this activity.
         */
        private const val TAG_INAPP = "TAG_INAPP"
    }
}

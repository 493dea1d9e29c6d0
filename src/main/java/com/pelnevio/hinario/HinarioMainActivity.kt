/*
 * Shows one hymn from the hymnal chosen in the "Options" preferences, lets the user step to the
 * next or previous hymn, and shares its text. onCreate reads the stored hymnal code, hymn id,
 * display mode and font size, then builds one TextView per database row for that id. Navigation
 * only writes a new "hinoid" and restarts this activity, so onCreate is the single place where a
 * hymn is loaded. Sharing collects every ACTION_SEND text target; Facebook targets get the text
 * drawn into a bitmap on a background thread and posted through the ShareDialog. A banner ad loads
 * once, after the first layout pass, unless "compra_noads" is set.
 */
package com.pelnevio.hinario

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ResolveInfo
import android.database.SQLException
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.TableRow
import android.widget.TextView

import androidx.core.view.MenuItemCompat

import com.pelnevio.bibleoffline_pt_ra.android.resources.ShareTargetAdapter
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.pelnevio.hinario.database.DatabaseHelper
import com.facebook.CallbackManager
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.play.core.splitcompat.SplitCompat

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import java.io.IOException
import java.util.Collections

import kotlinx.android.synthetic.main.activity_hinario_main.*

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class HinarioMainActivity : AppCompatActivity() {


    private var database: DatabaseHelper? = null
    private var preferences : SharedPreferences? = null
    private var preferencesEditor: SharedPreferences.Editor? = null
    private var backupManager : BackupManager? = null
    /**
     * Nullable; the banner is created only when this is exactly false, so null also leaves ads
     * off.
     */
    private var noAds : Boolean? = null
    /**
     * Doubles as the database table name queried in onCreate.
     */
    private var hinoCode = "cc"
    private var mode : Int = 0
    /**
     * Highest hymn number of the current hymnal; an unrecognised hinoCode keeps 640 and leaves
     * hinoMenuTitle as "cc".
     */
    private var hinoMax = 640
    private var hinoMenuTitle = "cc"
    private var keepScreenOn : Int = 0
    /**
     * Full hymn text used when sharing, built in onCreate with each row's text placed before the
     * text gathered so far.
     */
    private var hinoText = ""
    private var fontSize: Float = 18f
    private var hinoTitle: String = ""
    private var hinoId : Int = 1

    private var callbackManager : CallbackManager? = null
    private var shareDialog : ShareDialog? = null


    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Lets this activity reach code and resources delivered through Play split installs,
        // including the hinario layout used in onCreate.
        SplitCompat.installActivity(this)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results to the Facebook callback manager so results from the share dialog reach
        // the SDK.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }
    private lateinit var adView : AdView
    /**
     * Guards loadAdOnce, since the global layout listener fires on every layout pass and is never
     * removed.
     */
    private var adRequested = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        backupManager = BackupManager(this)
        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE)
        preferencesEditor = preferences?.edit()
        hinoCode = preferences?.getString("hino", "cc")?: "cc"
        noAds = preferences?.getBoolean("compra_noads", false)
        mode = preferences?.getInt("modo", 0)?: 0
        keepScreenOn = preferences?.getInt("power", 0)?: 0
        fontSize = preferences?.getFloat("fonte", 18F)?: 18F
        hinoId = preferences?.getInt("hinoid", 1)?: 1



        callbackManager = CallbackManager.Factory.create()

        shareDialog = ShareDialog(this)

        // The theme must be set before setContentView, or the inflated views would keep the
        // default theme.
        if (mode >= 1) {
            setTheme(ResourceUtils.themeForMode(mode, true))
        }

        setContentView(com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R.layout.activity_hinario_main)

        if (keepScreenOn == 1) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        if (hinoCode == "hc"){
            hinoMax = 640
            hinoMenuTitle = getString(R.string.hc_menu)
        }
        if (hinoCode == "cc"){
            hinoMax = 581
            hinoMenuTitle = getString(R.string.cc_menu)
        }
        if (hinoCode == "nc"){
            hinoMax = 400
            hinoMenuTitle = getString(R.string.nc_menu)
        }
        if (hinoCode == "hcc") {
            hinoMax = 613
            hinoMenuTitle = getString(R.string.hcc_menu)
        }
        if (hinoCode == "ccb") {
            hinoMax = 450
            hinoMenuTitle = getString(R.string.ccb_menu)
        }
        if (hinoCode == "adv") {
            hinoMax = 610
            hinoMenuTitle = getString(R.string.adv_menu)
        }

        hinarioLayout.setBackgroundColor(ResourceUtils.getBackgroundColor(this, mode))


        database = DatabaseHelper(this)

        try{
            database!!.createDatabase()
        } catch (ioe : IOException ){
            throw Error("Unable to create database")
        }
        try{
            database!!.openDatabase()
        } catch (sqle : SQLException){
            throw sqle
        }
        try{

            // Converts 12 dp to pixels with rounding; at density 2.0 this is 24.5, truncated to
            // 24.
            val PADDING_HINO = (12 * resources.displayMetrics.density + 0.5f).toInt()

            val dbget = database!!.writableDatabase
            // Selects every row whose id matches the stored hymn, so a hymn stored as several rows
            // yields several TextViews.
            val c = dbget.query(hinoCode, arrayOf("titulo", "id", "texto"), "id = '$hinoId'", null, null, null, null)
            val TextViewArray = arrayOfNulls<TextView>(c.count)

            hinoText =""

            val numrows = c.count

            if (numrows > 0) {
                var i = 0
                do {

                    c.moveToPosition(i)

                    TextViewArray[i] = TextView(this)
                    // Applies the same two character substitutions as the shared text and the
                    // title, so all three show identical spelling.
                    TextViewArray[i]!!.text = c.getString(2).replace("\ufffd", "\u00e0").replace("c\u0327", "\u00e7")

                    // Prepending reverses the order: rows A then B produce "B" followed by "A" in
                    // hinoText.
                    hinoText = c.getString(2).replace("\ufffd", "\u00e0").replace("c\u0327", "\u00e7") + hinoText

                    TextViewArray[i]!!.layoutParams = TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT)
                    TextViewArray[i]!!.textSize = fontSize
                    TextViewArray[i]!!.setTextColor(ResourceUtils.getSecondaryTextColor(this, mode))
                    TextViewArray[i]!!.isFocusable
                    // Only the final row gets 250 px of bottom padding, giving extra space below
                    // the end of the hymn.
                    if (i == c.count - 1) {
                        TextViewArray[i]!!.setPadding(PADDING_HINO, 0, PADDING_HINO, 250)
                    } else {
                        TextViewArray[i]!!.setPadding(PADDING_HINO, 0, PADDING_HINO, 0)
                    }

                    // Ids are the row positions 0, 1, 2 and so on, set as plain indexes.
                    TextViewArray[i]!!.id = i

                    linear1.addView(TextViewArray[i])
                    i++

                } while (i < numrows)
            }

            try{
                // After the loop the cursor stands on the last row, so the title comes from that
                // row; with no rows this read throws, is swallowed, and hinoTitle stays empty.
                hinoTitle = c.getString(0).replace("\ufffd", "\u00e0").replace("c\u0327", "\u00e7")

            }catch (e : Exception){

            }

            c.close()
            database!!.close()
        }catch (e : Exception){

        }

        if (noAds == false) {
            adView = AdView(this)

            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    adLayout.setBackgroundColor(Color.BLACK)
                }
            }

            adLayout.addView(adView)

            // The ad is requested after layout so that adLayout has a measured width for
            // getAdSize.
            adLayout.viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener { loadAdOnce() })


        }

        nextHino.setOnClickListener {

            // Moving forward from the last hymn wraps to 1, as does a number beyond hinoMax kept from
            // a larger hymnal. The new id is only saved here; finish
            // plus restarting the same intent makes onCreate read "hinoid" again and show it.
            if (hinoId >= hinoMax) {
                preferencesEditor?.putInt("hinoid", 1)
                preferencesEditor?.apply()
            } else{
                preferencesEditor?.putInt("hinoid", hinoId + 1)
                preferencesEditor?.apply()
            }
            // Tells the backup service that the preferences changed, so the new hymn id can be
            // included in the next backup.
            backupManager?.dataChanged()
            finish()
            val hino = intent
            startActivity(hino)
        }

        nextHino.bringToFront()

        prevHino.setOnClickListener {

            // Moving back from hymn 1 wraps to hinoMax, the last hymn of the current hymnal, and so
            // does a number beyond hinoMax kept from a larger hymnal.
            if (hinoId == 1 || hinoId > hinoMax){
                preferencesEditor?.putInt("hinoid", hinoMax)
                // Written with commit, which saves synchronously before finish and restart, unlike
                // apply in the next-hymn handler.
                preferencesEditor?.commit()

            } else{
                preferencesEditor?.putInt("hinoid", hinoId - 1)
                preferencesEditor?.commit()
            }
            backupManager?.dataChanged()
            finish()
            val hino = intent
            startActivity(hino)

        }

        prevHino.bringToFront()

        // Clears the action bar title; the hymn title is shown instead in the custom menu action
        // view.
        title = ""

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        try{
            menuInflater.inflate(R.menu.hinario_menu, menu)

            // The hinario_hino item has a custom action view whose button shows the hymn title and
            // opens the hymnal chooser.
            val hinariomode = MenuItemCompat.getActionView(menu?.findItem(R.id.hinario_hino)).findViewById<TextView>(R.id.hinariotit_mode_button)

            hinariomode.text = hinoTitle
            hinariomode.setOnClickListener(hinoTypeListener)

            val isLight = ResourceUtils.lightTema(mode)

            if (isLight){

                val count = menu?.size()?: 0

                if (count > 0) {
                    var i = 0
                    do {
                        // In light themes every menu icon is tinted white; mutate keeps the tint
                        // from affecting other users of the same drawable.
                        menu?.getItem(i)?.icon?.mutate()?.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                        i++
                    } while (i < count)
                }
                hinariomode.setTextColor(Color.WHITE)
                hinariomode.setBackgroundResource(R.drawable.border_textview_white)
            } else{
                hinariomode.setTextColor(Color.BLACK)
                hinariomode.setBackgroundResource(R.drawable.border_textview_black)

            }
        }catch (e : Exception){

        }

        // Any failure while building the menu is swallowed above, and the superclass result is
        // returned either way.
        return super.onCreateOptionsMenu(menu)
    }

    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        // Before adLayout is measured its width is 0, so the full screen width is used instead.
        var adWidthPixels = adLayout.width.toFloat()

        if (adWidthPixels == 0f) {

            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        // Adaptive banner sizes take dp, so pixels are divided by density: 1080 px at density
        // 2.625 gives 411.
        val adWidth = (adWidthPixels / density).toInt()


        return  AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun loadAdOnce() {
        if (!adRequested) {
            adRequested = true
            loadAd()
        }
    }

    private fun loadAd() {
        adView.adUnitId = getString(R.string.banner_hinarios)
        adView.adSize = getAdSize()
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    private val hinoTypeListener = View.OnClickListener { openHinoTypeTab(this) }

    private fun openHinoTypeTab(activity: HinarioMainActivity) {

        // Stores 0 under "hinotipo" before the tab activity opens.
        preferencesEditor?.putInt("hinotipo", 0)
        preferencesEditor?.commit()

        backupManager?.dataChanged()


        // This activity is not finished here, so returning from the chooser comes back to the
        // current hymn.
        startActivity(Intent(activity,HinarioTabMainActivity::class.java))

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {

            R.id.hinario_pesquisa -> {
                startActivity(Intent(this,HinarioBuscaActivity::class.java))
                true
            }

            R.id.hinario_share -> {
                val appName = getString(R.string.app_name)
                // The shared message is the hymn text, a newline, then the hymnal's menu name and
                // the app name joined by " - ".
                shareText(hinoText+"\n"+hinoMenuTitle + " - " + appName)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun shareText(msg: String) {

        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        // Lists every activity that accepts plain-text ACTION_SEND; the list is reversed before
        // being shown in the dialog.
        val resInfo = packageManager.queryIntentActivities(shareIntent, 0)

        Collections.reverse(resInfo)

        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.share))
        val adapter = ShareTargetAdapter(this, R.layout.list_action, resInfo.toTypedArray<Any>())

        builder.setAdapter(adapter) { _, item: Int ->
            val info = adapter.getItem(item) as ResolveInfo
            val packageName = info.activityInfo.packageName
            // Any target whose package name contains "facebook" gets an image of the text through
            // ShareDialog instead of a text intent; if photo sharing cannot be shown, nothing
            // happens.
            if (packageName.contains("facebook")) {
                // Check if sharing is supported
                if (ShareDialog.canShow(SharePhotoContent::class.java)) {
                    // shareBitmapAsync returns the lambda that doAsync runs on a background
                    // thread, keeping bitmap drawing off the UI thread.
                    doAsync(task = shareBitmapAsync(msg, this))
                }

            } else {

                val intent = Intent(Intent.ACTION_SEND)
                val activityInfo = info.activityInfo
                // Targets the exact activity the user picked, so no second chooser appears.
                intent.setClassName(activityInfo.packageName, activityInfo.name)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_TEXT, msg)
                startActivity(intent)
            }

        }
        builder.create().show()
    }

    private fun shareBitmapAsync(mes: String, activity: HinarioMainActivity): (AnkoAsyncContext<HinarioMainActivity>) -> Unit {
       return  {
           // Runs on the background thread; only the finished content is passed back to the UI
           // thread.
           val textBitmap = activity.createTextBitmap(mes)

           val sharePhoto = SharePhoto.Builder().setBitmap(textBitmap).build()

           val sharePhotoContent = SharePhotoContent.Builder().addPhoto(sharePhoto).build()

           // ShowPhotoContent must be shown from the UI thread, so ShareCallback is handed to
           // uiThread rather than called here.
           it.uiThread(ShareCallback(activity, sharePhotoContent))
        }
    }

    fun createTextBitmap(mes: String): Bitmap {
        Log.i("Facebook", "Entrei no log do Facebook :$mes")
        val textPaint = TextPaint()
        textPaint.isAntiAlias = true
        textPaint.textSize = 30f
        //a largura do Text
        val widthOfText = 484
        @Suppress("DEPRECATION")
        val textLayout = StaticLayout(mes, textPaint, widthOfText, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true)

        // Width 504 is the 20 px left offset plus the 484 px text width; height adds 10 px above
        // and 10 px below the text.
        val bitmap = Bitmap.createBitmap(504, textLayout.height+20, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL
        // Fills the whole bitmap with white first, because the text paint keeps its default black
        // colour.
        canvas.drawPaint(paint)
        canvas.save()
        //Define a posição do Text
        canvas.translate(20f, 10f)
        textLayout.draw(canvas)
        canvas.restore()
        return bitmap
    }

    fun getShareDialog(): ShareDialog? {
        return shareDialog
    }

    /**
     * Acts as the function that uiThread calls; the activity it receives is ignored in favour of
     * the captured one.
     */
    internal class ShareCallback(private val activity: HinarioMainActivity, private val sharePhoto: SharePhotoContent?): (HinarioMainActivity) -> Unit{

        override fun invoke(p1: HinarioMainActivity) {

            sharePhotoContent()
        }

        private fun sharePhotoContent() {
            // Shows nothing if the content is null or the dialog was never created.
            this.sharePhoto?.let { activity.getShareDialog()?.show(it) }

        }

    }

    fun getHinoMax(): Int {
        return hinoMax
    }

    fun getHinoId(): Int {
        return hinoId
    }

    override fun onPause() {
        // adView is lateinit and set only when ads are enabled, so every lifecycle call checks it
        // first to avoid an uninitialized-property exception.
        if (::adView.isInitialized) {
            adView.pause()
        }
        super.onPause()
    }


    override fun onResume() {
        super.onResume()
        if (::adView.isInitialized) {
            adView.resume()
        }
    }

    override fun onDestroy() {
        // Closes the helper again; onCreate already closes it after a successful read, so this
        // covers paths that skipped that close.
        database?.close()
        if (::adView.isInitialized) {
            adView.destroy()
        }
        super.onDestroy()
    }
}

/*
 * Shows one Bible verse for each day of the year and lets the user step between days, copy or
 * share the verse, make an image of it, or open it in the main reader. onCreate finds today's day
 * of year and calls loadVerse. loadVerse takes the verse from a string array, lets dated Firebase
 * Remote Config entries from loadVerseEntries override it, and reads the text from the local
 * SQLite table. The result is kept in currentBook, chapter, verse and verseTitle, which every
 * copy, share, image and open handler reads. A banner ad is added only when the no-ads flag is
 * false.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional

import android.annotation.SuppressLint
import android.app.Activity
import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.text.ClipboardManager
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.database.BibleDatabaseHelper
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional.model.VerseDayData
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional.model.VerseEntry
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.android.resources.ShareTargetAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.facebook.CallbackManager
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date

class VerseDayActivity : AppCompatActivity() {

    /**
     * Opened once in onCreate from the "Options" file. The single editor is reused by saveAndOpen.
     */
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var appMode = 0
    /**
     * Read from "compra_noads" with default false. Only a false value creates adView, so every
     * later use of adView checks this flag or isInitialized first.
     */
    var compraNoAds: Boolean? = null
        private set
    var bibleLanguage: String? = null
        private set

    /**
     * Holds the raw livro column of the last row read, not its display name. It is sent to the
     * reader, the image screen and the share link.
     */
    var currentBook: String? = null
        private set
    /**
     * Chapter and verse are kept as the strings read from the database. saveAndOpen converts them
     * to Int.
     */
    var chapter = "1"
        private set
    var verse = "1"
        private set
    var verseTitle: String? = null
        private set
    lateinit var verseWidgetTexts: Array<String>
    lateinit var bookNames: Array<String>
    /**
     * Day of the year, from 1 to 365 or 366. It starts at today and is moved by the forward and
     * back menu items.
     */
    private var julianDay = 0

    private var databaseHelper: BibleDatabaseHelper? = null

    private var callbackManager: CallbackManager? = null
    var shareDialog: ShareDialog? = null
        private set

    /**
     * Set only in onCreateOptionsMenu. The step handlers dereference it with !!, so they depend on
     * the menu having been created.
     */
    private var devotionalDataView: TextView? = null

    private lateinit var adView: AdView
    /**
     * Set on the first layout pass so that the ad is requested only once.
     */
    private var adLoaded = false

    @SuppressLint("SetTextI18n", "ApplySharedPref")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        compraNoAds = prefs?.getBoolean("compra_noads", false)
        // Read from "modo" with default 0. A value of 1 or more selects a theme, and setTheme must
        // run before setContentView so that the inflated views use it.
        appMode = prefs?.getInt("modo", 0)!!
        bibleLanguage = prefs?.getString("versaob", getString(R.string.versaob))
        if (appMode >= 1) {
            setTheme(ResourceUtils.themeForMode(appMode, true))
        }
        setContentView(R.layout.devocional)
        callbackManager = CallbackManager.Factory.create()
        shareDialog = ShareDialog(this)
        verseWidgetTexts = resources.getStringArray(R.array.verseswidget)
        findViewById<TextView>(R.id.verseText).setOnClickListener(openListener)

        // pega o dia julian
        val df = SimpleDateFormat("D")
        // The "D" pattern gives the unpadded day of year. For example, 1 February formats as "32"
        // and becomes julianDay 32.
        val dayDate: String = df.format(Date())
        Log.v("jordan BA", dayDate)
        julianDay = dayDate.toInt()
        // carrega o verso
        loadVerse(julianDay)
        // copiar o verso
        findViewById<ImageButton>(R.id.copyButton).setOnClickListener(copyListener)
        // compartilhar o verso
        findViewById<ImageButton>(R.id.shareButton).setOnClickListener(shareListener)
        // imagem compartilhar
        findViewById<ImageButton>(R.id.shareImageButton).setOnClickListener(shareImageListener)
        // banner usar booleano compra_noads
        if (compraNoAds == false) {
            this.adView = AdView(this)
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    findViewById<FrameLayout>(R.id.adContainer).setBackgroundColor(Color.BLACK)
                }
            }
            findViewById<FrameLayout>(R.id.adContainer).addView(adView)
            // A global layout listener fires on every layout pass. onLayoutReady's adLoaded flag
            // limits loading to the first pass, when the container already has a width for
            // buildAdSize.
            findViewById<FrameLayout>(R.id.adContainer).viewTreeObserver.addOnGlobalLayoutListener { onLayoutReady(this@VerseDayActivity) }
        }
        setTitle(getString(R.string.rpush))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.devocional_menu, menu)
        // When lightTema returns true, each icon is tinted white. mutate gives the icon its own
        // drawable state, so the tint does not change other uses of the same drawable.
        val isNightMode: Boolean = ResourceUtils.lightTema(appMode)
        if (isNightMode) {
            val count = menu.size()
            for (i in 0 until count) {
                val currentMenuItem = menu.getItem(i)
                val currentIcon = currentMenuItem.icon
                if (currentIcon != null) {
                    currentIcon.mutate()
                    currentIcon.setColorFilter(ContextCompat.getColor(
                            this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                }
            }
        }
        val item = menu.findItem(R.id.devocional_data)
        val df = SimpleDateFormat("dd/MM")
        val dateText = df.format(Date())
        // The first label shows today's date, which matches the julianDay set in onCreate.
        devotionalDataView = MenuItemCompat.getActionView(item).findViewById(R.id.devotional_data) as TextView
        devotionalDataView?.text = dateText
        return true
    }

    override fun onDestroy() {
        // The helper is also closed in onStop and after each query in loadVerse.
        if (databaseHelper != null) databaseHelper!!.close()
        super.onDestroy()
        if (this::adView.isInitialized) {
            adView.destroy()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The label is the date of day julianDay of the current year (day 60 is 01/03, or 29/02
        // in a leap year), as the day itself comes from the current date.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        val calendar = Calendar.getInstance()
        try {
            // The calendar is set to 1 January of the current year, so adding julianDay - 1 days
            // gives the date shown. If parsing fails, the calendar keeps the current time and the
            // offset counts from today.
            val date: Date = dateFormat.parse(SimpleDateFormat("yyyy").format(Date()) + "-01-01")
            calendar.time = date
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        when (item.itemId) {
            R.id.devocional_avancar -> {
                julianDay = julianDay + 1
                // Stepping runs through the days of the current year (365 or 366) and wraps
                // around at both ends.
                if (julianDay > calendar.getActualMaximum(Calendar.DAY_OF_YEAR)) {
                    julianDay = 1
                }
                loadVerse(julianDay)
                // Example: julianDay 32 adds 31 days to 1 January, so the label reads 01/02.
                calendar.add(Calendar.DATE, julianDay - 1)
                val df = SimpleDateFormat("dd/MM")
                val dateText = df.format(calendar.time)
                devotionalDataView!!.text = dateText
                return true
            }
            R.id.devocional_voltar -> {
                julianDay = julianDay - 1
                // Going back from day 1 gives 0, which becomes the last day of the year. In a
                // non-leap year that is 365, shown as 31/12.
                if (julianDay <= 0) {
                    julianDay = calendar.getActualMaximum(Calendar.DAY_OF_YEAR)
                }
                loadVerse(julianDay)
                calendar.add(Calendar.DATE, julianDay - 1)
                val df = SimpleDateFormat("dd/MM")
                val dateText = df.format(calendar.time)
                devotionalDataView!!.text = dateText
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        if (this::adView.isInitialized) {
            adView.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        if (this::adView.isInitialized) {
            adView.resume()
        }
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        if (databaseHelper != null) databaseHelper!!.close()
    }

    @SuppressLint("Range")
    fun loadVerse(julian: Int) {
        var verd: String
        var cap: String
        var livr: String
        val vd = loadVerseEntries()
        // A new BibleDatabaseHelper replaces the previous one on every load, including each forward or
        // back step.
        databaseHelper = BibleDatabaseHelper(this)
        bookNames = ResourceUtils.langlivros(bibleLanguage, this)
        try {
            // createDataBase must run before openDataBase. An IOException here is rethrown as an
            // Error, so loadVerse does not return normally.
            databaseHelper?.createDataBase()
        } catch (ioe: IOException) {
            throw Error("Unable to create database")
        }
        try {
            databaseHelper?.openDataBase()
        } catch (mSQLException: SQLException) {
            throw mSQLException
        }
        val vsww = resources.getStringArray(R.array.verseswidget)
        // Days past the end of the array start again from its beginning. With 365 lines, julian
        // 366 gives vidg 1 and julian 10 stays 10. vidg - 1 is used because the array index starts
        // at zero.
        val vidg = if (julian > vsww.size) julian - vsww.size else julian
        val verseLine = vsww[vidg - 1]
        Log.v("devocional 3.1", vidg.toString())
        Log.v("devocional 4", verseLine)
        // Each array line holds book|chapter|verse. Kotlin's split treats "|" as a literal string
        // here, not as a regex.
        val sw = verseLine.split("|")
        livr = sw[0]
        cap = sw[1]
        verd = sw[2]
        val loopEnd = vd.size - 1
        // a configuração remota substitui o verso do dia, se houver
        for (i in 0..loopEnd) {
            val entry = vd[i]
            Log.v("devocional 4.5", entry.livro ?: "01O")
            Log.v("devocional 4.5", (entry.julian ?: 1).toString())
            // The loop does not break, so when several entries have the same day of year, the last
            // one wins. Missing fields of a matching entry fall back to "01O", 1 and "1".
            if (entry.julian == vidg) {
                livr = entry.livro ?: "01O"
                cap = (entry.cap ?: 1).toString()
                verd = entry.ver ?: "1"
            }
        }
        Log.v("devocional 5", "$livr  $cap $verd")
        try {
            Log.v("devocional", "1")
            // The row is matched on three string arguments: book, chapter and verse.
            val mDb: SQLiteDatabase? = databaseHelper?.writableDatabase
            Log.v("devocional", "2")
            val mCursor: Cursor? = mDb?.query("bible",
                    arrayOf("livro", "capitulo", "versiculo", "texto"),
                    "livro = ? and capitulo = ? and versiculo = ?", arrayOf(livr, cap, verd), null, null, null)
            Log.v("devocional", "3")
            // If no row matches, getString throws and the catch only logs. currentBook, chapter,
            // verse, verseTitle and the view then keep the values of the previous load.
            mCursor?.moveToPosition(0)
            currentBook = mCursor?.getString(0)
            Log.v("devocional", "4")
            val livro = ResourceUtils.getBookIndex(mCursor?.getString(0))

            val liv = bookNames[livro]
            Log.v("devocional", "5")
            chapter = mCursor?.getString(1) ?: "1"
            verse = mCursor?.getString(2) ?: "1"
            var text = mCursor?.getString(3)

            // The cleanup replaces each U+FFFD with "à" and drops "{~}". It then empties the text
            // between <n> and </n> but keeps the tags, so "x<n>ref</n>y" becomes "x<n></n>y".
            // Html.fromHtml then handles the remaining markup, and the "" + turns the Spanned
            // result into a String.
            val pattern2 = "\uFFFD"
            val pt = "à"
            text = text?.replace(pattern2, pt)
            val pattern3 = "{~}"
            text = text?.replace(pattern3, "")
            val nfp = "(?<=<n>).*?(?=</n>)"
            text = text?.replace(Regex(nfp), "")
            text = "" + Html.fromHtml(text)
            // The result looks like "Name - 3.16: text". copyVerse and the share handlers reuse
            // this exact string.
            verseTitle = liv + " - " + chapter + "." + verse + ": " + text
            val bookTitle = findViewById<TextView>(R.id.verseText)
            bookTitle.text = verseTitle
            mCursor?.close()
            // The helper is closed right after the read. The next loadVerse creates and opens a
            // new one.
            databaseHelper?.close()
        } catch (e: Exception) {
            Log.v("devocional", e.toString())
        }
    }

    @SuppressLint("SimpleDateFormat")
    fun loadVerseEntries(): ArrayList<VerseEntry> {
        val mFirebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        Log.v("jordan", "1")
        var configSettings = mFirebaseRemoteConfig.getString("verseday").length
        var json = ""
        json = if (configSettings != 0) {
            mFirebaseRemoteConfig.getString("verseday")
        } else {
            ""
        }
        val gson = Gson()
        val vd: VerseDayData? = gson.fromJson(json, VerseDayData::class.java)
        val vds = ArrayList<VerseEntry>()
        var dateFormat: SimpleDateFormat
        var date: Date
        if (vd != null) {
            Log.v("jordan", "2")
            // configSettings now holds the number of dates instead of the length of the remote
            // string.
            configSettings = vd.verseday_date.size
            var config2 = vd.verseday_livro.size
            val config3 = vd.verseday_cap.size
            val config4 = vd.verseday_ver.size
            // All four lists must have the same length, or no entry is kept and only the built-in
            // array is used. For example, sizes 3, 3, 3 and 2 give an empty list.
            if ((configSettings == config2) && (configSettings == config3) && (configSettings == config4)) {
                config2 = 0
                while (config2 < configSettings) {
                    dateFormat = SimpleDateFormat("yyyy-MM-dd")
                    // A malformed date skips its entry. Only the day of year is kept, so dates in
                    // different years that fall on the same day produce the same julian value.
                    date = try {
                        dateFormat.parse(vd.verseday_date[config2])
                    } catch (e: ParseException) {
                        config2++
                        continue
                    }
                    // The day of year depends on the year. 2024-03-01 gives 61 and 2023-03-01
                    // gives 60, and this value is compared with vidg in loadVerse.
                    val dayOfYearFormat = SimpleDateFormat("D")
                    val dayOfYear: String = dayOfYearFormat.format(date)
                    val julian = dayOfYear.toInt()
                    vds.add(VerseEntry(julian,
                            vd.verseday_livro[config2],
                            vd.verseday_cap[config2],
                            vd.verseday_ver[config2]))
                    config2++
                }
            }
        }
        return vds
    }

    /**
     * Property initializers run when the activity is constructed, before onCreate, so onCreate can
     * attach these listeners.
     */
    private val copyListener = View.OnClickListener { copyVerse(this@VerseDayActivity, it) }
    private val openListener = View.OnClickListener { saveAndOpen(this, it) }
    /**
     * The ad is hidden while the share chooser is open. The chooser's item handler in shareText
     * makes it visible again. When bibleLanguage is "kja", a fixed title replaces the app name.
     */
    private val shareListener: View.OnClickListener = object : View.OnClickListener {
        private var text: String? = ""
        override fun onClick(view: View) {
            text = ""
            var bookTitle = getString(R.string.app_name)
            if (bibleLanguage!!.contentEquals("kja")) {
                bookTitle = "Bíblia KJA Offline"
            }
            text = verseTitle.toString() + " - " + bookTitle
            if (compraNoAds == false) {
                adView.visibility = View.INVISIBLE
            }
            shareText(text)
            text = null
        }
    }
    private val shareImageListener = View.OnClickListener { v: View -> shareImage(this, v) }

    private fun copyVerse(context: Context, v: View) {
        val clipboard: ClipboardManager = context.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        var bookTitle = getString(R.string.app_name)
        // The copied text always ends with the app name. The share listener instead switches the
        // title for "kja".
        clipboard.text = "$verseTitle - $bookTitle"
        Snackbar.make((context as Activity).findViewById<LinearLayout>(R.id.rootLayout), context.getString(R.string.copiarm), Snackbar.LENGTH_LONG).show()
    }

    private fun saveAndOpen(context: VerseDayActivity, v: View) {
        try {
            // commit writes to disk before the reader starts, so the new activity reads the stored
            // position. The backup service is then told that the data changed. If verse or chapter
            // is not numeric, toInt throws, the catch ignores it and nothing opens.
            prefsEditor!!.putInt("ver", verse.toInt())
            prefsEditor!!.putInt("cap", chapter.toInt())
            prefsEditor!!.putString("livro", currentBook)
            prefsEditor!!.commit()
            backupManager!!.dataChanged()
            // "escolheumenu" defaults to 1, which opens the drawer activity. Any other value opens
            // YourAppMainActivity.
            val escolherMenu = prefs?.getInt("escolheumenu", 1) ?: 1
            val intent = Intent(context, YourAppMainActivity::class.java)
            if (escolherMenu == 1)
                context.startActivity(Intent(context, YourAppMainActivityDrawer::class.java))
            else
                context.startActivity(intent)
        } catch (e: Exception) {
        }
    }

    private fun shareImage(context: Context, v: View) {
        val intent = Intent(context, ShareImageActivity::class.java)
        // The image screen receives the book, chapter and verse under the extras livrod, capd and
        // verd.
        intent.putExtra("livrod", currentBook)
        intent.putExtra("capd", chapter)
        intent.putExtra("verd", verse)
        context.startActivity(intent)
    }

    fun shareText(text: String?) {
        val intent: Intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        val pm = packageManager
        // Lists every activity that accepts a plain-text send, in reversed order, for the custom
        // chooser.
        val matches: MutableList<ResolveInfo> = pm.queryIntentActivities(intent, 0)
        Collections.reverse(matches)
        Log.v("Share", matches.toString())
        val chooserDialog: AlertDialog.Builder = AlertDialog.Builder(this)
        chooserDialog.setTitle(getString(R.string.share))
        val adapter = ShareTargetAdapter(this, R.layout.list_action, matches.toTypedArray())
        chooserDialog.setAdapter(adapter, DialogInterface.OnClickListener() { _, which ->
            val info: ResolveInfo = adapter.getItem(which) as ResolveInfo
            Log.v("Share", info.activityInfo.packageName)
            val packagename = info.activityInfo.packageName
            // For a package whose name contains "facebook", a link is shared through ShareDialog,
            // with verseTitle as the quote. The link path is built from the edition segment, the
            // language, the book, the chapter and the verse. If canShow is false, nothing is
            // shared.
            if (packagename.contains("facebook")) {
                if (ShareDialog.canShow(ShareLinkContent::class.java)) {
                    // sabor de compilação fixo comparado com a edição KJA
                    val bibleLanguage2 = if ("ru_synodal_1876" == "pt_kja") "appkja" else "app"
                    val linkContent: ShareLinkContent = ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse("https://verse-link.example/"
                                    + bibleLanguage2 + "/"
                                    + bibleLanguage + "/"
                                    + currentBook + "/"
                                    + chapter + "/"
                                    + verse))
                            .setQuote(verseTitle)
                            .build()
                    shareDialog?.show(linkContent)
                }
            } else {
                // For any other app, an explicit component is set, so the chosen activity receives
                // the text directly without a second chooser.
                val targetedShareIntent: Intent = Intent(Intent.ACTION_SEND)
                targetedShareIntent.setClassName(info.activityInfo.packageName,
                        info.activityInfo.name)
                targetedShareIntent.setType("text/plain")
                targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text)
                startActivity(targetedShareIntent)
            }
            // Runs after any pick in the chooser and restores the ad that the share listener hid.
            if (compraNoAds == false) {
                adView.visibility = View.VISIBLE
            }
        })
        chooserDialog.create().show()
    }

    private fun buildAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        // The container width is 0 before layout, so the screen width is used instead. For
        // example, 1080 px at density 2.75 gives 392 dp.
        var adWidthPixels = findViewById<FrameLayout>(R.id.adContainer).width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun loadAd() {
        adView.adUnitId = getString(R.string.banner_devocionais)
        // The ad unit and size must be set before loadAd. The size comes from the container width
        // at that moment.
        adView.setAdSize(buildAdSize())

        // Start loading the ad in the background.
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    private fun onLayoutReady(activity: VerseDayActivity) {
        if (!adLoaded) {// just once
            adLoaded = true
            activity.loadAd()
        }
    }

    @SuppressLint("ApplySharedPref")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // Forwards results to the Facebook callback manager so the share dialog gets its
            // outcome. Any exception is ignored.
            callbackManager!!.onActivityResult(requestCode, resultCode, data)
        } catch (e: Exception) {
        }
    }
}

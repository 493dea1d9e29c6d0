/*
 * Shows a hymnal search screen. Radio buttons pick which hymnal to search, and each pick is
 * written to the "hino" preference. Submitting a query stores it, together with a search flag, in
 * the same preferences and then opens HinarioBuscaResultActivity. Users who have not bought ad
 * removal also get an adaptive banner, sized from its container once the first layout pass has
 * run. Every preference write commits synchronously and then notifies BackupManager. adView is
 * created only when ads are shown, so each lifecycle method checks whether it is initialized
 * before touching it.
 */
package com.pelnevio.hinario

import android.app.SearchManager
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.play.core.splitcompat.SplitCompat

class HinarioBuscaActivity : AppCompatActivity() {

    private var pconf: Int? = null
    private var hymnalType: String? = null
    private var mode = 0
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var userPurchasedNoAds: Boolean? = null
    private lateinit var adView: AdView
    /**
     * Guards the global-layout callback, which fires on every layout pass, so that the ad is set
     * up and requested only once.
     */
    private var addAdded = false
    private val prefsName = "Options"

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
        // Installs split-compat support for this activity, so code and resources from Play feature
        // modules, such as the hinario R class used below, can be reached.
        SplitCompat.installActivity(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        hymnalType = prefs?.getString("hino", "cc")
        userPurchasedNoAds = prefs?.getBoolean("compra_noads", false)
        // The !! is safe from null here only because prefs was assigned just above.
        mode = prefs?.getInt("modo", 0)!!
        if (mode >= 1) {
            setTheme(ResourceUtils.themeForMode(mode, true))
        }
        setContentView(com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R.layout.activity_hinario_busca)
        // The "adv" radio is hidden but still exists, so a stored "adv" still checks it and
        // clicking it still saves "adv".
        findViewById<RadioButton>(com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R.id.radioAdv).visibility = View.INVISIBLE
        pconf = prefs?.getInt("pconf", 0)
        // Only an exact match checks a radio, so an unknown stored value leaves none selected.
        if (hymnalType!!.contentEquals("cc")) {
            findViewById<RadioButton>(com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R.id.radioCc).isChecked = true
        }
        if (hymnalType!!.contentEquals("nc")) {
            findViewById<RadioButton>(com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R.id.radioNc).isChecked = true
        }
        if (hymnalType!!.contentEquals("hcc")) {
            findViewById<RadioButton>(com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R.id.radioHcc).isChecked = true
        }
        if (hymnalType!!.contentEquals("adv")) {
            findViewById<RadioButton>(com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R.id.radioAdv).isChecked = true
        }
        // A single listener serves all four radios. A radio has already changed its checked state
        // when its click listener runs, so the checks read the new selection and save whichever
        // radio is checked.
        val listener =
            View.OnClickListener {
                if (findViewById<RadioButton>(com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R.id.radioCc).isChecked) {
                    prefsEditor!!.putString("hino", "cc")
                }
                if (findViewById<RadioButton>(com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R.id.radioNc).isChecked) {
                    prefsEditor!!.putString("hino", "nc")
                }
                if (findViewById<RadioButton>(com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R.id.radioHcc).isChecked) {
                    prefsEditor!!.putString("hino", "hcc")
                }
                if (findViewById<RadioButton>(com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R.id.radioAdv).isChecked) {
                    prefsEditor!!.putString("hino", "adv")
                }
                prefsEditor!!.commit()
                backupManager!!.dataChanged()
            }
        findViewById<RadioButton>(com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R.id.radioCc).setOnClickListener(listener)
        findViewById<RadioButton>(com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R.id.radioNc).setOnClickListener(listener)
        findViewById<RadioButton>(com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R.id.radioHcc).setOnClickListener(listener)
        findViewById<RadioButton>(com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R.id.radioAdv).setOnClickListener(listener)

        // Comparing with false means a null value also leaves ads out; only an explicit false
        // shows them.
        if (userPurchasedNoAds == false) {
            adView = AdView(this)
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    findViewById<FrameLayout>(com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R.id.adContainer).setBackgroundColor(Color.BLACK)
                }
            }
            findViewById<FrameLayout>(com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R.id.adContainer).addView(adView)
            // Wait for ad container layout pass to get width and set ad size and request.
            val observer = findViewById<FrameLayout>(com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R.id.adContainer).viewTreeObserver
            // The container's width is unknown until layout, so the ad size is computed in this
            // callback. The listener is never removed, and addAdded stops any repeat setup.
            observer.addOnGlobalLayoutListener {
                if (!addAdded) {
                    addAdded = true
                    setupAdView()
                }
            }
        }
        title = getString(R.string.hinarios_menu)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R.menu.busca_menu, menu)
        val color = ContextCompat.getColor(this, R.color.white)
        // Icons are tinted white only when lightTema reports true for the current mode. mutate
        // keeps the tint from reaching other users of the same drawable.
        val useWhite = ResourceUtils.lightTema(mode)
        if (useWhite) {
            val size = menu!!.size()
            if (size > 0) {
                for (index in 0 until size) {
                    val ic = menu.getItem(index).icon
                    if (ic != null) {
                        ic.mutate()
                        ic.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                    }
                }
            }
        }
        val searchItem = menu?.findItem(com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R.id.action_search)
        // The search menu item must define a SearchView action view, or this cast throws.
        val searchView: SearchView = MenuItemCompat.getActionView(searchItem) as SearchView
        searchView.setIconifiedByDefault(false)
        searchView.requestFocus()
        searchView.queryHint = getString(R.string.search_hint)
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // The searchable info comes from this activity's own component name, so the system search
        // configuration for it applies to the view.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // The query is saved under "textpesq" and "realpesq" is set to true before the results
            // activity starts. Returning false leaves the SearchView's own submit handling in
            // place as well.
            override fun onQueryTextSubmit(query: String): Boolean {
                prefsEditor!!.putString("textpesq", query)
                prefsEditor!!.putBoolean("realpesq", true)
                prefsEditor!!.commit()
                backupManager!!.dataChanged()
                val myIntent =
                    Intent(this@HinarioBuscaActivity, HinarioBuscaResultActivity::class.java)
                startActivity(myIntent)
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Returning false keeps the SearchView's default behavior while the user types.
                return false
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // adView exists only when ads were set up in onCreate. Without this check, touching the
        // lateinit property would throw for users who bought ad removal.
        if (::adView.isInitialized) {
            adView.destroy()
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) { // Respond to the action bar's Up/Home button
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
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

    // Listener that clears the saved search text
    private val clearListener =
        View.OnClickListener {
            // The saved query is overwritten with an empty string rather than removed, then
            // committed and reported for backup.
            prefsEditor!!.putString("textpesq", "")
            prefsEditor!!.commit()
            backupManager!!.dataChanged()
        }

    // Determine the screen width (less decorations) to use for the ad width.
    private val adSize: AdSize
        /**
         * This is recomputed on every read. It uses the container's width, or the full screen
         * width while the container has not been laid out yet, and converts that to dp. For
         * example, 1080 px at density 2.75 gives 392.7, which is truncated to 392 dp for the
         * adaptive banner.
         */
        private get() {
            // Determine the screen width (less decorations) to use for the ad width.
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val widthPixels = outMetrics.widthPixels.toFloat()
            val density = outMetrics.density
            var adWidthPixels = findViewById<FrameLayout>(com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R.id.adContainer).width.toFloat()
            if (adWidthPixels == 0f) {
                adWidthPixels = widthPixels
            }
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    private fun setupAdView() {
        // The ad unit id and size are set before loadAd, so the request goes out already
        // configured.
        adView.setAdUnitId(getString(R.string.banner_buscahinarios))
        adView.setAdSize(adSize)
        val adRequest: AdRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }
}

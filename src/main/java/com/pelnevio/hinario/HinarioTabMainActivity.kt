/*
 * Hosts the hymnal screen. It shows a ViewPager with two pages from HinarioPagerAdapter, linked to
 * a TabLayout, and an optional adaptive banner in the ad container. onCreate reads the shared
 * "Options" preferences first, because the stored mode picks the theme, and the theme has to be
 * set before the layout is inflated. The purchase flag compra_noads decides whether an AdView is
 * created at all. When it is, the ad request waits for the container's first layout pass so the
 * adSize getter can measure a real width, and the pause, resume and destroy callbacks pass the
 * lifecycle on to that AdView.
 */
package com.pelnevio.hinario

import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.pelnevio.hinario.tabs.HinarioPagerAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout
import com.google.android.play.core.splitcompat.SplitCompat

class HinarioTabMainActivity : AppCompatActivity() {

    private var prefs: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var mode: Int = 0
    private var version: String? = null

    private var adView: AdView? = null
    private var noAds: Boolean = false
    private var adShown: Boolean = false

    /**
     * Computes an anchored adaptive banner size in dp from the ad container's width. If the
     * container has not been laid out yet (width 0), it falls back to the full screen width. For
     * example, a 1080 px width at density 2.625 gives 1080 / 2.625 = 411 dp after truncation.
     */
    private val adSize: AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)

            val density = outMetrics.density

            var adWidthPixels = findViewById<FrameLayout>(com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R.id.adViewContainer).width.toFloat()
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }

            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    /**
     * Installs split-install support for this activity, so code and resources from dynamically
     * delivered feature modules can be used here.
     */
    protected override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        SplitCompat.installActivity(this)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        editor = prefs?.edit()
        noAds = prefs?.getBoolean("compra_noads", false) ?: false
        mode = prefs!!.getInt("modo", 0)
        version = prefs?.getString("versaob", getString(R.string.versaob))
        // Only a stored mode of 1 or more changes the theme, and a mode of 0 keeps the default
        // one. setTheme must run before setContentView to affect the inflated views.
        if (mode >= 1) {
            setTheme(ResourceUtils.themeForMode(mode, true))
        }
        setContentView(com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R.layout.activity_hinario_tab_main)

        // Get the ViewPager and set its PagerAdapter so that it can display items
        val viewPager = findViewById<ViewPager>(com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R.id.view_pager)
        val adapter = HinarioPagerAdapter(this, supportFragmentManager)
        viewPager.adapter = adapter

        // Give the TabLayout the ViewPager
        val tabLayout = findViewById<TabLayout>(com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R.id.tabs)
        tabLayout.setupWithViewPager(viewPager)

        setTitle(getString(R.string.hinarios_menu))

        // Inicia o adView
        if (!noAds) {
            adView = AdView(this)
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    findViewById<FrameLayout>(com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R.id.adViewContainer).setBackgroundColor(Color.BLACK)
                }
            })
            findViewById<FrameLayout>(com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R.id.adViewContainer).addView(adView)
            // The global layout listener fires on every layout pass. adShown makes only the first
            // pass call loadAd, and by then the container already has a measured width.
            findViewById<FrameLayout>(com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R.id.adViewContainer).viewTreeObserver.addOnGlobalLayoutListener {
                if (!adShown) {
                    adShown = true
                    loadAd()
                }
            }
        }

    }

    /**
     * Relies on adView being non-null, which holds only when noAds was false in onCreate. The unit
     * id and the size are set before loadAd is called.
     */
    private fun loadAd() {
        val unitId = getString(R.string.banner_vazios)

        adView!!.setAdUnitId(unitId)
        adView!!.setAdSize(adSize)
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    public override fun onDestroy() {
        super.onDestroy()
        // adView stays null when ads are turned off, so the ?. calls here and in onPause and
        // onResume do nothing then.
        adView?.destroy()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    public override fun onPause() {
        super.onPause()
        adView?.pause()

    }

    public override fun onResume() {
        super.onResume()
        adView?.resume()

    }
}

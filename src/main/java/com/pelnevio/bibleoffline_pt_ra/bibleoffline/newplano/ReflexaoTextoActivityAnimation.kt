/*
 * Shows one reading plan: a collapsing header with the plan's image, icon, title and description,
 * and one tab per plan day whose fragments come from a pager adapter. onCreate reads the plan code
 * from the launching intent, stores the plan's start time in the "Options" preferences on the
 * first visit, and turns it into today's day number. setupTabs then installs the toolbar, pager
 * and tabs and selects that day, and setupViews fills the header from resource arrays at the
 * plan's position in string_cod; it needs the action bar that setupTabs installs. The same
 * preferences hold per-plan keys containing the plan code, which the remove and reset actions
 * delete and the days-left button reads. A banner ad loads once after layout unless the no-ads
 * flag is set, and the menu toggles a daily alarm, shares a short link or opens plan info.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.pelnevio.bibleoffline_pt_ra.android.resources.PlanItem
import com.pelnevio.bibleoffline_pt_ra.android.resources.PlanoPagerAdapter
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.picasso.Picasso

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ReflexaoTextoActivityAnimation : AppCompatActivity() {

    /**
     * Tag for the debug log of the header index written in setupViews.
     */
    private var logPrefix = "Cliquei 4 : "
    /**
     * The "Options" preferences file; it holds the theme mode, the push flag, the per-plan start
     * time and the per-day check keys.
     */
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null

    private var fab: FloatingActionButton? = null
    /**
     * Read from "compra_noads" with a false default; ads are built only when this is exactly
     * false.
     */
    private var noAds: Boolean? = null
    /**
     * Guards loadAdOnLayout so the ad request is sent once, although the layout listener fires on
     * every layout pass.
     */
    private var adLoaded: Boolean = false

    /**
     * Value of "pushplanoF"; when it is 1, a first visit to a plan also schedules its daily
     * notification.
     */
    private var pushFlag: Int = 0
    var planCode: String? = null
        private set
    /**
     * Start of the plan, from the stored "<plan>_date" time; each tab's date is this plus its day
     * offset.
     */
    private var startDate: Date? = null
    /**
     * Day offset from the start day to today, before it is capped at the plan's last day in
     * setupTabs.
     */
    private var savedTab: Int = 0

    private var analytics: FirebaseAnalytics? = null

    companion object {
        private const val PLANO_LOG_TAG = "planno"

        /**
         * Intent extra keys shared with the plan screens this activity starts and with the screens
         * that start it.
         */
        const val EXTRA_PLANO = "bibleoffline.newplano.PLANO"
        const val EXTRA_TITULO = "bibleoffline.newplano.PLANO_TITULO"
        const val EXTRA_DESCRICAO = "bibleoffline.newplano.PLANO_DESCRICAO"
        const val EXTRA_IMAGE = "bibleoffline.newplano.PLANO_IMAGE"
        const val EXTRA_TAB = "bibleoffline.newplano.PLANO_TAB"
        const val EXTRA_TAB_VER = "bibleoffline.newplano.PLANO_TAB_VER"
        const val EXTRA_TAB_TOTAL = "bibleoffline.newplano.PLANO_TAB_TOTAL"
        const val EXTRA_MODEL = "bibleoffline.newplano.PLANO_MODEL"

        // The reading screen's font settings, handed to FontMainActivity.
        const val KEY_FONT_NAME = "bibleoffline.newplano.FONT_NAME"
        const val KEY_FONT_SIZE = "bibleoffline.newplano.FONT_SIZE"
        const val KEY_COLOR_SCHEME = "bibleoffline.newplano.COLOR_SCHEME"
    }

    /**
     * Remote config values for the purchase promo; each is a list separated by "@" and read by
     * position in setupViews.
     */
    private var promoActive: String? = null
    private var promoSubtitle: String? = null
    private var promoButtonText: String? = null
    private var promoLink: String? = null
    private var promoText: String? = null

    /**
     * Created only when ads are shown, so the lifecycle methods check isInitialized before using
     * it.
     */
    private lateinit var adView: AdView

    /**
     * Tab the user is on; updated on tab selection and on the result from the check screen, and
     * passed on when opening the plan text.
     */
    var currentTab: Int = 0

    var toolbar: Toolbar? = null
        private set
    private var collapsingToolbar: CollapsingToolbarLayout? = null
    private var appBar: AppBarLayout? = null
    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null
    private var daysButton: Button? = null

    /**
     * Position of the plan code inside string_cod; it selects the matching entry of the title,
     * description, icon and background arrays.
     */
    var index: Int = 0
        private set
    private var textSize: Float = 0f
    /**
     * Filled in setupViews from string_titulo and string_descricao; sharePlan reads subtitles at
     * index.
     */
    lateinit var titles: Array<String?>
    lateinit var  subtitles: Array<String?>
    lateinit var  bodyTexts: Array<String?>

    private var imageUrl: String = ""

    /**
     * Tab chosen when the screen opened (today's day, capped); updateDaysLeftButton counts checked
     * days before it.
     */
    private var lastTab: Int = 0
    /**
     * Index of the plan's final day, one less than the number of entries in the plan's model
     * array.
     */
    var lastIndex: Int = 0
        private set
    /**
     * Theme mode from "modo"; 0 keeps the default theme and the dark-on-collapse toolbar icons,
     * values from 1 pick a theme via ResourceUtils.
     */
    private var mode: Int? = null

    private var coordinatorLayout: CoordinatorLayout? = null

    var planTitle: String? = null
        private set
    var planImage: String? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        noAds = prefs?.getBoolean("compra_noads", false)

        mode = prefs?.getInt("modo", 0)
        pushFlag = prefs?.getInt("pushplanoF", 0) ?: 0
        // The theme must be set before setContentView, or the inflated views would keep the
        // default theme.
        if (mode!! >= 1) {
            setTheme(ResourceUtils.themeForMode(mode, false))
        }

        setContentView(R.layout.reflexaotextoanimation)

        analytics = FirebaseAnalytics.getInstance(this)

        planCode = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO)
        planTitle = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO)
        planImage = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE)

        // Determine start of Plan for Current User and start a back up for future calls
        val today = Date()
        // The current time is the default, so getting exactly today.time back means no start time
        // was stored and this is the plan's first visit.
        val startTime = prefs?.getLong("${planCode}_date", today.time)
        if (startTime == today.time) {
            // Saving now makes today day 0 of the plan; later visits read this value and compute
            // later days from it.
            prefsEditor?.putLong("${planCode}_date", today.time)
            prefsEditor?.apply()

            /* Ativando Receiver para o Plano */
            if (pushFlag == 1) {
                Log.v(PLANO_LOG_TAG,"Ativando Notificação")
                schedulePlanNotification(planCode,planTitle, planImage, true)
            }
            var bundle = Bundle()
            bundle.putString("planosid", planCode)
            // Logged once per start, since the branch only runs when no start time was stored.
            analytics!!.logEvent("planoStart", bundle)
        }

        // get the difference in days between the plan start date and today
        startDate = Date(startTime!!) // this is plan Start date
        // Both times are taken to the start of their day so the count is in whole days regardless
        // of the hour the plan began.
        val startDate2 = ResourceUtils.toDayStart(startDate)
        val endDate = ResourceUtils.toDayStart(today)
        savedTab = ResourceUtils.daysBetween(startDate2, endDate)

        var res = resources
        // get plan model xml as TypedArray - contains all the filenames to be parsed
        val modelId = resources.getIdentifier(planCode, "array", packageName)
        val mTitles = res.obtainTypedArray(modelId)

        // get all plan codes in order to retrieve title and description
        val newTitleList = res.obtainTypedArray(R.array.string_cod)
        index = 0

        // Scans every code; if the plan code occurs more than once the last match wins, and with
        // no match the index stays 0.
        for (i in 0 until newTitleList.length()) {
            val cod = newTitleList.getString(i)!!

            if (cod.contentEquals(planCode!!)) {
                index = i
            }
        }

        // A null flag (no preferences) also skips the ad, since only false passes this test.
        if (noAds == false) {
            adView = AdView(this)
            adView.setAdListener(object : AdListener() {
                // The container turns black only once an ad has actually filled.
                override fun onAdLoaded() {
                    findViewById<FrameLayout>(R.id.ad_view_container)
                        .setBackgroundColor(Color.BLACK)
                }
            })
            val adContainer = findViewById<FrameLayout>(R.id.ad_view_container)
            adContainer.addView(adView)
            // The ad size depends on the container width, so load once it has been laid out
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                        // This listener is never removed, so loadAdOnLayout relies on adLoaded to
                        // ignore later layout passes.
                        loadAdOnLayout()
                }
            })
        }

        // Runs before setupViews because it calls setSupportActionBar, and setupViews uses
        // supportActionBar with a non-null assertion.
        setupTabs(mTitles)

        // Recycle the typed array
        newTitleList.recycle()

        setupViews()
    }

    private fun setupViews() {
        // Needs the toolbar that setupTabs has already set as the support action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        // Parent view that holds all children views
        coordinatorLayout = findViewById<View>(R.id.rootLayout) as CoordinatorLayout

        // Load the font size
        textSize = getSharedPreferences("pref", Context.MODE_PRIVATE).getFloat("tamanhotexto", 18f)

        var res = resources

        // Get the arrays
        val mocW = res.obtainTypedArray(R.array.string_titulo)
        val mocW2 = res.obtainTypedArray(R.array.string_descricao)

        // An exception here is swallowed, so the arrays keep nulls past the point of failure and
        // later reads at index may see null.
        try {
            // Process each desc and title
            titles = arrayOfNulls(mocW.length())
            // subtitles and bodyTexts are both sized and filled from string_descricao, while
            // titles is sized from string_titulo but filled only up to that same length.
            subtitles = arrayOfNulls(mocW2.length())
            bodyTexts = arrayOfNulls(mocW2.length())
            for (i in 0 until mocW2.length()) {
                val planItem = PlanItem()
                // Add the item
                titles[i] = mocW.getString(i)
                subtitles[i] = mocW2.getString(i)
                bodyTexts[i] = mocW2.getString(i)
            }
        }
        catch (e: Exception) {
        }

        // Get arrays for icon and background images
        val mocW3 = res.obtainTypedArray(R.array.image_icon)
        val mocW4 = res.obtainTypedArray(R.array.image_fundo)

        // Collapsing section
        collapsingToolbar = findViewById<View>(R.id.collapsingToolbarLayout) as CollapsingToolbarLayout

        // index is the plan's position in string_cod, so string_titulo must be ordered the same
        // way as the codes.
        collapsingToolbar!!.setTitle(titles[index]);

        // AppBar
        appBar = findViewById<View>(R.id.appBarLayout) as AppBarLayout

        val imageViewPrincipal = findViewById<View>(R.id.imagemPrincipal) as ImageView
        val imagePath = ResourceUtils.getBaseUrl()
        // Kept so sharePlan can use the same background image as the preview image of the shared
        // link.
        imageUrl = imagePath + "/drawable/" + mocW4.getString(index) + ".jpg"
        // The grey gradient shows while the image loads and stays if the load fails.
        Picasso.get().load("${imagePath}/drawable/" + mocW4.getString(index) + ".jpg").placeholder(
            R.drawable.degrade_bgrey).error(R.drawable.degrade_bgrey).into(imageViewPrincipal)

        // Set Icon
        var icon = VectorDrawableCompat.create(res, mocW3.getResourceId(index, 0), theme)

        val iconImage = findViewById<View>(R.id.image_icon) as ImageView

        iconImage.setImageDrawable(icon)

        // Set Title
        (findViewById<View>(R.id.string_titulo) as TextView).setText(mocW.getString(index));

        val descricao = findViewById<View>(R.id.string_descricao) as TextView
        descricao.setText(mocW2.getString(index));

        // Drawing the system bar background instead of a translucent status bar lets the theme
        // color the status bar behind the collapsing header.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }

        Log.d(logPrefix,"$index ")

        // Keeps the soft keyboard hidden when the screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        try {
            // Promo Section from Firebase; each value is a list separated by "@", aligned by position
            val mFirebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            promoActive = mFirebaseRemoteConfig.getString("plano_promo_ativo")
            promoSubtitle = mFirebaseRemoteConfig.getString("plano_promo_subtitle")
            promoButtonText = mFirebaseRemoteConfig.getString("plano_promo_button_text")
            promoLink = mFirebaseRemoteConfig.getString("plano_promo_http")
            promoText = mFirebaseRemoteConfig.getString("plano_promo")

            // Example: with plano_promo "a@b@c" and plan code "b", counter is 1 at the match, so
            // entry 1 of the active, subtitle, button and link lists is used.
            var promo_plan = promoText!!.split("@").toTypedArray()
            var counter = 0
            for (c in promo_plan) {
                if (c.contentEquals(planCode!!)) {
                    // Only the exact text "true" at this position turns the promo on; any other
                    // value leaves the buy button hidden.
                    var x = promoActive!!.split("@").toTypedArray()

                    if (x[counter].contentEquals("true")) {
                        var btnBuyPlan = findViewById<View>(R.id.button3) as Button
                        btnBuyPlan.setVisibility(View.VISIBLE)

                        x = promoSubtitle!!.split("@").toTypedArray()

                        var y = promoButtonText!!.split("@").toTypedArray()

                        var z = promoLink!!.split("@").toTypedArray()

                        val linkPlan = z[counter]
                        val titlePlan = x[counter]

                        // The promo subtitle replaces the plan description shown in the header.
                        descricao.text = titlePlan
                        btnBuyPlan.text = y[counter]

                        btnBuyPlan.setOnClickListener({ view ->
                            val bundle = Bundle()
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, planCode)
                            analytics!!.logEvent("clickBuyPlano", bundle)

                            // linkPlan and titlePlan are captured per match, so the button opens
                            // the promo chosen for this plan.
                            ResourceUtils.openUrl(this, linkPlan, titlePlan)
                        })
                    }
                }
                counter += 1
            }
        }
        catch(ex: Exception){
            // Any failure in the promo block, for example a list shorter than plano_promo so that
            // counter runs past its end, is only logged and the header keeps the plan description.
            Log.v("audioscroll", ex.localizedMessage)
        }

        val appbar6 = findViewById<AppBarLayout>(R.id.appBarLayout)

        // When not in Dark Mode changes the Back Arrow color
        if (mode != 0) {
            // In the themed modes the up arrow is always tinted white, with no collapse listener.
            val upArrow = ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_white_black_24dp, null)
            upArrow!!.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP)
            supportActionBar!!.setHomeAsUpIndicator(upArrow)
        } else {
            // With mode 0 the collapsed title is drawn black, so the icons must also switch to
            // black once collapsed.
            collapsingToolbar!!.setCollapsedTitleTextColor(Color.BLACK)

            // Switch the arrow and overflow icon colors once the toolbar is collapsed
            appbar6.addOnOffsetChangedListener { appBarLayout: AppBarLayout, verticalOffset: Int ->
                val arrow = ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_white_black_24dp, null)

                // The offset is 0 when fully expanded and grows more negative in pixels as the bar
                // collapses; past -325, for example at -400, the arrow and overflow icon turn
                // black, and at -100 they stay white.
                if (verticalOffset < -325)  {
                    arrow!!.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP)
                    supportActionBar!!.setHomeAsUpIndicator(arrow)

                    val draw = ResourcesCompat.getDrawable(resources, R.drawable.ic_more_vert_black_24dp, null)
                    draw!!.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP)

                    // The overflow icon is tinted along with the arrow so both stay readable on
                    // the collapsed bar.
                    toolbar!!.setOverflowIcon(draw)
                } else {
                    arrow!!.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP)
                    supportActionBar!!.setHomeAsUpIndicator(arrow)
                    supportActionBar!!.setDisplayShowHomeEnabled(true)

                    val draw = ResourcesCompat.getDrawable(resources, R.drawable.ic_more_vert_black_24dp, null)
                    draw!!.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP)

                    toolbar!!.setOverflowIcon(draw)
                }
            }
        }
    }

    private fun setupTabs(mTitles: TypedArray) {
            toolbar = findViewById<View>(R.id.toolbar) as Toolbar
            viewPager = findViewById<View>(R.id.tabanim_viewpager) as ViewPager
            tabLayout = findViewById<View>(R.id.tabanim_tabs) as TabLayout
            daysButton = findViewById<Button>(R.id.diasfaltaplano)

            // Open the plan text from the floating action button
            fab = findViewById<View>(R.id.floatingActionButton) as FloatingActionButton
            // Opening the plan text uses currentTab, so the day opened is the one shown in the
            // pager.
            fab!!.setOnClickListener({ view ->
                openPlan()
            })
            fab!!.bringToFront()
            tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    currentTab = tab.position
                    // Each selection also refreshes the "day X of Y" label; on the last day a
                    // finish event is logged again for every selection.
                    Log.v("Plano: ","${index}")

                    findViewById<TextView>(R.id.textView).text = String.format(getString(R.string.diastotaisplano), currentTab + 1, lastIndex + 1)
                    if (currentTab == lastIndex)
                    {
                        var bundle = Bundle()
                        bundle.putString("planosid", planCode)
                        analytics!!.logEvent("planoFinish", bundle)
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                }

                override fun onTabReselected(tab: TabLayout.Tab) {

                }
            })

            setSupportActionBar(toolbar)

            // The pager gets its adapter before the tabs are linked, so setupWithViewPager builds
            // one tab per adapter page.
            setupPager(viewPager, mTitles)
            tabLayout!!.setupWithViewPager(viewPager)

            // the last tab is capped at the last day of the plan
            lastIndex = mTitles.length() - 1
            // Caps the day number to the plan length; for a 30-day plan lastIndex is 29, so a
            // savedTab of 40 becomes 29, while a savedTab of 4 stays 4.
            if (savedTab > lastIndex) {
                currentTab = lastIndex
            } else {
                currentTab = savedTab
            }

            // save last tab (the one last seen by user)
            lastTab = currentTab

            // Opening the plan on or after its last day logs a finish event at once.
            if (lastTab == lastIndex)
            {
                var bundle = Bundle()
                bundle.putString("planosid", planCode)
                analytics!!.logEvent("planoFinish", bundle)
            }

            try
            {
                // Selects today's day tab, which fires onTabSelected and updates currentTab and
                // the label.
                viewPager!!.currentItem = currentTab

                var actualDate = ResourceUtils.addDays(startDate, currentTab)
                var actualDateToShow = SimpleDateFormat("MMM dd").format(actualDate)

                // The label counts from 1: on day offset 4 of a 30-day plan it reads with 5 and
                // 30.
                findViewById<TextView>(R.id.textView).text = String.format(getString(R.string.diastotaisplano), currentTab + 1, lastIndex + 1)

                // The button opens the check screen with a request code; the result comes back in
                // onActivityResult.
                daysButton?.setOnClickListener {
                    openCheckPlan(it)
                }

                // Failures while selecting the tab or filling the label are swallowed, so the
                // button text may be left unset until onResume refreshes it.
                updateDaysLeftButton()
            }
            catch (e: Exception)
            {
            }
    }

    /**
     * Builds an anchored adaptive banner size from the container width in dp; for example a
     * 1080-pixel container at density 3 gives a width of 360.
     */
    private fun buildAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = findViewById<FrameLayout>(R.id.ad_view_container).width.toFloat()
        // A container not yet measured reports width 0, so the full screen width is used instead.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun loadAd() {
        // The unit id and size must both be set on the view before loadAd is called.
        adView.setAdUnitId(getString(R.string.banner_planosbiblicos))
        adView.setAdSize(buildAdSize())

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    // Loads the ad only once, on the first layout pass
    private fun loadAdOnLayout() {
        if (!adLoaded) {
            adLoaded = true
            loadAd()
        }
    }

    private fun setupPager(pager: ViewPager?, mTitles: TypedArray) {
        // The adapter gets one fragment per day and uses the given text as that page's tab title.
        val adapter = PlanoPagerAdapter(supportFragmentManager)
        // Keeps two pages on each side of the visible one alive when the user swipes.
        pager?.offscreenPageLimit = 2

        // one tab per plan day, labelled with its number and date
        for (i in 0 until mTitles.length()) {
            // Day i falls i days after the start date; the label shows the day number, a line
            // break, then the abbreviated month and two-digit day from the MMM dd pattern.
            val date = ResourceUtils.addDays(startDate, i)
            val dfm = SimpleDateFormat("MMM dd")
            val firstDateDisplayed = dfm.format(date)
            adapter.addFragment(PlanoTextoFragment.newInstance(planCode, i),  "${i+1}" + "\n" + firstDateDisplayed)
        }

        pager!!.adapter = adapter
    }

    /**
     * Counts the checked days before the last seen tab, using keys "<plan>_<day>_0". The loop stops
     * before lastIndex. For example, if lastTab is 5 and days 0, 1 and 2 are checked, the count is
     * 3 and the button shows 2 days left. When lastTab is 0, the button always shows up to date.
     */
    private fun updateDaysLeftButton() {
        // Loops over days 0 to lastIndex - 1, but only days before lastTab are counted.
        var howManyDays = lastIndex

        var currentCheck = 0
        for (x in 0 until howManyDays) {
            // count the days already marked before the last seen tab
            if (x < lastTab) {
                // A day counts as done when its "<plan>_<day>_0" key in the Options preferences is
                // true; a missing key counts as not done.
                if (prefs!!.getBoolean(planCode + "_" + x + "_0", false)) {
                    currentCheck += 1
                }
            }
        }

        if (currentCheck >= lastTab) {
            daysButton!!.setText(getString(R.string.diasemdiaplano))
        } else {
            daysButton!!.setText(String.format(getString(R.string.diasfaltaplano), lastTab - currentCheck))
        }
    }

    public override fun onPause() {
        super.onPause()
        if (::adView.isInitialized) {
            adView.pause()
        }
    }

    public override fun onResume() {
        super.onResume()
        // Refreshes the days-left count when returning from screens that may have checked off
        // days; onResume also runs once right after onCreate.
        updateDaysLeftButton()
        if (::adView.isInitialized) {
            adView.resume()
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        // adView is created only when ads are enabled, so the guard avoids touching an
        // uninitialized lateinit field.
        if (::adView.isInitialized) {
            adView.destroy()
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_reflexaotextoanimation, menu)
        // Returning true makes the inflated menu visible.
        return true
    }

    //verifica qual botao do Menu foi pressionado e faz a acao correspondente
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Default info page for the socorreme plan; it is replaced by a Portuguese page when the
        // device language contains "pt".
        var url = "https://reader-site.example/informations-socorre-me/"

        when (item.itemId) {
            android.R.id.home -> {
                this.onBackPressed()
                return true
            }
            R.id.ativa_not -> {
                // Schedules the alarm and records the choice in both the default preferences and
                // the Options "pushplanoF" flag that onCreate reads for new plans.
                schedulePlanNotification(planCode, planTitle, planImage, true)
                val planOptsEditor: SharedPreferences.Editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
                planOptsEditor.putBoolean("NEW_pushplanoF", true)
                prefsEditor!!.putInt("pushplanoF", 1)
                planOptsEditor.commit()
                prefsEditor!!.commit()

                // Tells the backup service that Options changed so the new flag is included in the
                // next backup.
                backupManager!!.dataChanged()
                Snackbar.make(coordinatorLayout!!, getString(R.string.options_section_plans) + ": " + getString(R.string.ativa_not), Snackbar.LENGTH_LONG).show()
                return true
            }
            R.id.deativa_not -> {
                // Cancels the alarm built from the same plan code; the preference flags are left
                // as they are.
                schedulePlanNotification(planCode, planTitle, planImage, false)
                Snackbar.make(coordinatorLayout!!, getString(R.string.options_section_plans) + ": " + getString(R.string.deativa_not), Snackbar.LENGTH_LONG).show()
                return true
            }
            R.id.share_plano -> {
                sharePlan()
                // The share runs asynchronously; the item is still passed to the superclass, whose
                // result is returned.
                return super.onOptionsItemSelected(item)
            }
            R.id.removeplano -> {
                removePlan()
                return true
            }
            R.id.erasehistory -> {
                resetPlan()
                return true
            }
            R.id.infoplan -> {
                // Two plan codes open external pages; every other plan opens InfoPlanoActivity
                // with the code, title and image.
                if (planCode!!.contentEquals("socorreme")) {
                    try {
                        // The language check is wrapped so any exception leaves the default page
                        // in url.
                        if (Locale.getDefault().language != null) {
                            val lan = Locale.getDefault().language
                            if (lan.contains("pt")) {
                                url = "https://plans-site.example/informacoes-sobre-o-socorre-me/"
                            }
                        }
                    }
                    catch (e: Exception) {

                    }

                    ResourceUtils.openUrl(this, url, "Socorre-me")
                }
                else if (planCode!!.contentEquals("defensoresliberdade")) {
                        var bw = Intent(Intent.ACTION_VIEW)
                        bw.data = Uri.parse("https://short-link.example/plan-info")
                        startActivity(bw)
                }
                else {
                    val newAct = Intent(this, InfoPlanoActivity::class.java)
                    newAct.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, planCode)
                    newAct.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO, planTitle)
                    newAct.putExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE, planImage)
                    newAct.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    startActivity(newAct)
                }

                return true
            }
            else ->
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item)
        }
    }

    private fun openPlan() {
        // The ResourceUtils checks on the plan code choose the text screen: DevPlanoTextoActivity
        // when checkPlano passes, or when checkPlano1 passes and the first day is selected;
        // otherwise NewPlanoTexto.
        val check1 = ResourceUtils.checkPlano(planCode)
        if (check1) {
            val newact = Intent(this, DevPlanoTextoActivity::class.java)
            newact.putExtra(EXTRA_PLANO, planCode)
            newact.putExtra(EXTRA_TAB, currentTab)
            // The version extra is always 0 from this screen; each branch passes the same plan
            // code and current tab.
            newact.putExtra(EXTRA_TAB_VER, 0)
            newact.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(newact)
        } else if (ResourceUtils.checkPlano1(planCode) && currentTab == 0) {
            val newact = Intent(this, DevPlanoTextoActivity::class.java)
            newact.putExtra(EXTRA_PLANO, planCode)
            newact.putExtra(EXTRA_TAB, currentTab)
            newact.putExtra(EXTRA_TAB_VER, 0)
            newact.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(newact)
        } else {
            val newact = Intent(this, com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto::class.java)
            newact.putExtra(EXTRA_PLANO, planCode)
            newact.putExtra(EXTRA_TAB, currentTab)
            newact.putExtra(EXTRA_TAB_VER, 0)
            newact.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(newact)
        }
    }

    //remove last chosen plan
    private fun removePlan() {
        // Iterates a snapshot of the stored keys and queues removal of each key whose name
        // contains the plan code, including its start time and day checks.
        var editor = prefs!!.all.keys.iterator()
        // reset history
        while (editor.hasNext()) {
            val i = editor.next()
            if (i.contains(planCode!!)) {
                prefsEditor!!.remove(i)
            }
        }
        // commit writes synchronously, so the keys are gone before the home screen is started.
        prefsEditor!!.commit()
        backupManager!!.dataChanged()

        // The "escolheumenu" choice, default 1, decides between the drawer home and the plain home
        // screen.
        val escolheu = prefs!!.getInt("escolheumenu", 1)
        val d = if (escolheu == 1) {
            Intent(this, YourAppMainActivityDrawer::class.java)
        } else {
            Intent(this, YourAppMainActivity::class.java)
        }
        // The "classw" extra tells the home screen which section to show, here the plans list.
        d.putExtra("classw", "newplano")
        startActivity(d)
    }

    private fun resetPlan() {
        // Same key removal as removePlan; with "<plan>_date" gone, the restart below takes the
        // first-visit path and day 0 becomes today.
        var editor = prefs!!.all.keys.iterator()
        // reset history
        while (editor.hasNext()) {
            val i = editor.next()
            if (i.contains(planCode!!)) {
                prefsEditor!!.remove(i)
            }
        }
        prefsEditor!!.commit()

        // Finishing and starting the same intent rebuilds the screen from cleared state.
        finish()
        startActivity(getIntent())
    }

    //Share plan with user through a short dynamic link
    fun sharePlan() {
            // The plan code in the query lets the shared link point back to this plan.
            val link = "https://plans-site.example/plano/?codplano=" + planCode
            val dynamicLink = FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(link))
                .setDomainUriPrefix("https://links-site.example")
                .setAndroidParameters(DynamicLink.AndroidParameters.Builder("YOUR_ANDROID_PACKAGE_NAME").setMinimumVersion(832).build())
                .setIosParameters(DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID").setAppStoreId("YOUR_APP_STORE_ID").setMinimumVersion("7.0.5").build())
                .setSocialMetaTagParameters(
                    DynamicLink.SocialMetaTagParameters.Builder().setTitle(planTitle ?: "")
                    .setImageUrl(Uri.parse(imageUrl))
                    .setDescription(subtitles[index] ?: "")
                    .build())
                .buildShortDynamicLink()

                // The chooser opens only after the short link is built; if building fails, nothing
                // is shown.
                dynamicLink.addOnSuccessListener { shortLink ->
                    // Task completed successfully
                    var shortUri: Uri? = shortLink.shortLink
                    val t = subtitles[index] ?: ""

                    val myIntent = Intent()
                    myIntent.action = Intent.ACTION_SEND
                    // The shared text is only the short link; the plan description goes in the
                    // subject.
                    myIntent.putExtra(Intent.EXTRA_TEXT, "$shortUri")
                    myIntent.putExtra(Intent.EXTRA_SUBJECT, t)

                    myIntent.type = "text/plain"
                    startActivity(
                        Intent.createChooser(
                            myIntent,
                            resources.getString(R.string.share)
                        )
                    )
                }
    }

    protected fun schedulePlanNotification(plancode: String?, plantitle: String?,
                                           planimage: String?, enabledisable: Boolean) {
        val calendar = Calendar.getInstance()
        // The first alarm fires 23 hours from now and then repeats once a day.
        calendar.add(Calendar.HOUR, 23)

        Log.v("Plano Data: ",calendar.time.toString())
        val intent1 = Intent(applicationContext, Notification_Plano_Receiver::class.java)
        // The plan code's hash is both the notification id and the request code, so each plan has
        // its own alarm.
        intent1.putExtra("notId", plancode.hashCode())
        intent1.putExtra("titPlano", plantitle)
        intent1.putExtra("imgPlano", planimage)
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
        // enabling again updates the title and image.
        val pendingIntent = PendingIntent.getBroadcast(applicationContext, plancode.hashCode(), intent1, PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager

        if (enabledisable) {
            Log.v(PLANO_LOG_TAG,"Notificação salva")
            alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP, calendar.timeInMillis,
                AlarmManager.INTERVAL_DAY, pendingIntent) // Time taken in Milliseconds
        } else {
            // Cancelling matches an alarm built with the same receiver and request code, so it
            // stops the alarm this method scheduled for the plan.
            alarmManager.cancel(pendingIntent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 99 is the request code used by openCheckPlan.
        if (requestCode == 99) {
            if (resultCode == Activity.RESULT_OK) {
                // RESULT_OK carries the tab chosen on the check screen; moving the pager there
                // also selects that tab.
                val t = data!!.getIntExtra("tabPosition", 0)
                currentTab = t
                viewPager!!.setCurrentItem(t)
            }
            // The custom result code 365 with "restart" true rebuilds this screen, so a changed
            // plan state is read again from preferences.
            if (resultCode == 365) {
                val b = data!!.getBooleanExtra("restart", false)
                if (b) {
                    finish()
                    startActivity(getIntent())
                }
            }
        }
    }

    private fun openCheckPlan(view: View) {
        val newact = Intent(this, CheckPlanoActivity::class.java)
        Log.v("PlanLog","Estou na TAB $currentTab")
        newact.putExtra(EXTRA_PLANO, planCode)
        newact.putExtra(EXTRA_TITULO, planTitle)
        newact.putExtra(EXTRA_IMAGE, planImage)
        // The check screen receives the current tab and can send back a new position under
        // "tabPosition".
        newact.putExtra(EXTRA_TAB, currentTab)
        startActivityForResult(newact, 99)
    }
}

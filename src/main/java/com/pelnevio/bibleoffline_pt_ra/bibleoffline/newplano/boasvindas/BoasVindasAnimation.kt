/*
 * Shows one reading plan as a collapsing header above a swipeable row of day pages, one
 * DiasPlanoFragment per day, and lets the user open a day's content, check off days, manage
 * reminders, share, reset or remove the plan. onCreate reads the plan id, title and day count from
 * the launching intent and takes the plan's start date from the "Options" preferences, saving now
 * on the first visit. It then works out today's day index and must call bindViews before
 * setupViews, because bindViews installs the toolbar that setupViews reads through
 * supportActionBar. currentTab is the state most methods share: the tab listener, the FAB, the
 * days button and the check screen's result all read or move it. Each plan's progress lives in
 * preference keys prefixed by planId, and removePlan and resetHistory delete them through the
 * ownKeys pattern.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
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

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.model.PlanoInfo

import com.pelnevio.bibleoffline_pt_ra.android.resources.PlanoPagerAdapter
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.CheckPlanoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.Notification_Plano_Receiver
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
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
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.picasso.Picasso

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Launch contract: EXTRA_TAB_TOTAL must arrive as a String extra, since onCreate reads it with
 * getStringExtra and parses it; an Int extra or non-numeric text yields 0 days and no pages.
 */
class BoasVindasAnimation : AppCompatActivity() {
    /**
     * Told dataChanged after removePlan and after reminders are switched on, so the system backup
     * sees the changed preferences.
     */
    private var backupManager: BackupManager? = null
    private var toolbar: Toolbar? = null
    private lateinit var collapsingToolbar: CollapsingToolbarLayout
    private lateinit var appBar: AppBarLayout
    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout
    private lateinit var fab: FloatingActionButton
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var adapter: PlanoPagerAdapter
    private var daysLeftButton: Button? = null
    private lateinit var adView: AdView
    /**
     * Single editor on the "Options" file, created once in onCreate; every write to that file in
     * this class goes through it, then commit or apply.
     */
    private var prefsEditor: SharedPreferences.Editor? = null
    private var prefs: SharedPreferences? = null
    private var planTitle: String? = null
    /**
     * Stays empty until setupViews builds it from ResourceUtils.getBaseUrl(); shareLink also uses
     * it as the preview image.
     */
    private var imagePath = ""
    /**
     * These five promo values are assigned only inside the try in setupViews; if Remote Config
     * throws before an assignment, reading that property later throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var promo: String
    private lateinit var promoActive: String
    private lateinit var promoHttp: String
    private lateinit var promoSubtitle: String
    private lateinit var promoButtonText: String
    private var textSize = 0f
    /**
     * From "modo": 0 takes the light-mode branch in setupViews, which recolours icons on scroll;
     * any other value gets a fixed white up arrow, and values of 1 or more also pick a theme in
     * onCreate.
     */
    private var mode: Int? = null
    /**
     * Nullable; the banner is created only when this is exactly false, so a null value also means
     * no ad.
     */
    private var noAds: Boolean? = null
    private var clickLabel = "Cliquei 4 : "
    private var planId = "icf_boasvindas_1"
    private var zeroedValue = "zerado"
    private var shareSubject: String? = null
    private var imageUrl: String? = null
    /**
     * Number of day pages, parsed in onCreate; 0 when the extra is missing or not a number.
     */
    private var totalDays = 0
    /**
     * Index of the page on screen; moved by the tab listener, onActivityResult and setCurrentTab,
     * and read by the FAB and the days button to pick the fragment.
     */
    private var currentTab = 0
    /**
     * Guards onLayoutReady, whose layout listener fires on every layout pass, so the banner loads
     * only once.
     */
    private var adLoaded = false
    /**
     * Stored start of the plan; page i is dated from it plus i days in setupAdapter.
     */
    private var startDate: Date? = null
    /**
     * Days since the start date; it can exceed the last page, so bindViews clamps it before use.
     */
    private var currentDay = 0
    // -1 until bindViews sets it, so the first tab that setupWithViewPager selects is not taken for the last.
    private var lastTabIndex = -1
    /**
     * Set once in bindViews to the clamped day index; swiping does not change it, so
     * updateDaysLeftText always measures from the day computed at creation.
     */
    private var selectedTab = 0
    /**
     * Value of "pushplanoF"; onCreate uses it only to decide whether a first visit arms the daily
     * reminder.
     */
    private var pushEnabled = 0

    /**
     * Device language from onCreate, used as the first key tried by getLocalizedField; "en" stays
     * if reading the locale throws.
     */
    private var language = "en"
    private var analytics: FirebaseAnalytics? = null
    /** This plan's keys: "<planId>_date" and "<planId>_<day>_<item>"; planId is set once, in onCreate. */
    private val ownKeys by lazy { Regex(Regex.escape(planId) + "_(date|\\d+_\\d+)") }

    /**
     * Deletes this plan's keys: its start date "<planId>_date" and its flags "<planId>_<day>_<item>",
     * and no other plan's, even one whose id contains this one.
     */
    private fun removePlan() {
        // Keys are read from a snapshot of all entries and removals are queued on the editor, so
        // the loop never changes the map it iterates.
        val all = prefs!!.all
        for (entry in all.keys) {
            if (entry.matches(ownKeys)) {
                prefsEditor!!.remove(entry)
            }
        }
        // commit writes synchronously, so the keys are gone before the home screen starts.
        prefsEditor!!.commit()
        backupManager!!.dataChanged()
        // Picks the home screen: escolheumenu 1, also the default, opens the drawer variant; any
        // other value opens YourAppMainActivity.
        val escolheumenu = prefs!!.getInt("escolheumenu", 1)
        var intent = Intent(this, YourAppMainActivity::class.java)
        if (escolheumenu == 1) {
            intent = Intent(this, YourAppMainActivityDrawer::class.java)
        }
        intent.putExtra("classw", "newplano")
        startActivity(intent)
    }

    /**
     * Counts the days before selectedTab whose "<planId>_<day>_0" flag is true. The last day
     * is never counted, because the loop stops before lastTabIndex. For example, selectedTab 5
     * with flags on days 0, 1 and 2 gives a count of 3, so the button shows 2.
     */
    private fun updateDaysLeftText() {
        var skippedDays = 0
        for (i in 0 until lastTabIndex) {
            if (i < selectedTab) {
                if (prefs!!.getBoolean(planId + "_" + i + "_" + "0", false)) {
                    skippedDays++
                }
            }
        }
        // With no days before selectedTab, as on day 0, the count 0 equals selectedTab and the
        // diasemdiaplano text is shown instead of a number.
        if (skippedDays >= selectedTab) {
            daysLeftButton?.text = getString(R.string.diasemdiaplano)
        } else {
            val daysLeft = (selectedTab - skippedDays)
            daysLeftButton?.text = String.format(getString(R.string.diasfaltaplano), daysLeft)
        }
    }

    private fun onShareLinkReady(shortDynamicLink: ShortDynamicLink) {
        val link = shortDynamicLink.shortLink
        // A missing description becomes an empty subject, so the chooser always gets a non-null
        // EXTRA_SUBJECT.
        var subject = getShareSubject()
        if (subject == null) {
            subject = ""
        }
        val share = Intent()
        share.action = Intent.ACTION_SEND
        share.putExtra(Intent.EXTRA_TEXT, link.toString())
        share.putExtra(Intent.EXTRA_SUBJECT, subject)
        share.type = "text/plain"
        startActivity(Intent.createChooser(share, getString(R.string.share)))
    }

    /**
     * Anchored adaptive banner width in dp: the container's pixel width, or the screen width while
     * the container is still unmeasured at 0, divided by density. For example, 1080 px at density
     * 2.75 gives 392 dp after truncation.
     */
    private val adSize: AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            val currentLayout = findViewById<FrameLayout>(R.id.adViewContainer)
            var adWidthPixels = currentLayout.width.toFloat()
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    /**
     * Opens the content screen for the current page. The first item's namecod picks the target:
     * texto, versiculo, video or imagem; any other value starts nothing.
     */
    private fun openPlanActivity() {
        // The cast holds because setupAdapter fills the adapter only with DiasPlanoFragment
        // instances.
        val dayFragment = adapter.getItem(currentTab) as DiasPlanoFragment
        if (dayFragment.itemList != null) {
            val itemList = dayFragment.itemList
            var namecod = "vazio"
            // "vazio" stays when the first item has no namecod; it matches none of the four
            // branches, so the FAB then does nothing.
            itemList?.get(0)?.namecod?.let { namecod = it }
            // Copied into an ArrayList because putParcelableArrayListExtra takes that type.
            val dataForFragment = itemList?.let { ArrayList(it) }
            // All four branches send the same extras: plan id, current tab, TAB_VER 0, total days
            // and the day's items; only the target activity differs.
            if (namecod == "texto") {
                val intent = Intent(this, DevPlanoTextoActivity::class.java)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, planId)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, currentTab)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, 0)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, totalDays)
                intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_MODEL, dataForFragment)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(intent)
            }
            if (namecod == "versiculo") {
                val intent = Intent(this, NewPlanoTexto::class.java)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, planId)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, currentTab)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, 0)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, totalDays)
                intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_MODEL, dataForFragment)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(intent)
            }
            if (namecod == "video") {
                val intent = Intent(this, VideoPlanoActivity::class.java)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, planId)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, currentTab)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, 0)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, totalDays)
                intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_MODEL, dataForFragment)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(intent)
            }
            if (namecod == "imagem") {
                val intent = Intent(this, ImagemPlanoActivity::class.java)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, planId)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, currentTab)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, 0)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, totalDays)
                intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_MODEL, dataForFragment)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(intent)
            }
        }
    }

    /**
     * Needs bindViews to have run first: setSupportActionBar is called there, and every
     * supportActionBar!! here would fail without it.
     */
    private fun setupViews() {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        coordinatorLayout = findViewById(R.id.rootLayout)
        // Text size comes from the "pref" file, not from the "Options" file the rest of this class
        // uses.
        val sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE)
        textSize = sharedPreferences.getFloat("tamanhotexto", 18f)
        collapsingToolbar = findViewById(R.id.collapsingToolbarLayout)
        appBar = findViewById(R.id.appBarLayout)
        val headerImage = findViewById<ImageView>(R.id.imagemPrincipal)
        // Header image is "<base>/drawable/<planId>.jpg"; while loading and on failure the
        // degrade_bgrey drawable is shown.
        imagePath = ResourceUtils.getBaseUrl() + "/drawable/" + planId + ".jpg"
        Picasso.get().load(imagePath).placeholder(R.drawable.degrade_bgrey).error(
            R.drawable.degrade_bgrey).into(headerImage)
        val titulo = findViewById<TextView>(R.id.string_titulo)
        titulo.text = planTitle
        val descricao = findViewById<TextView>(R.id.string_descricao)
        descricao.text = shareSubject
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        //PROMO
        try {
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            promoActive = remoteConfig.getString("plano_promo_ativo")
            promoSubtitle = remoteConfig.getString("plano_promo_subtitle")
            promoButtonText = remoteConfig.getString("plano_promo_button_text")
            promoHttp = remoteConfig.getString("plano_promo_http")
            promo = remoteConfig.getString("plano_promo")
            val listPromo= promo.split("@").toTypedArray()
            var counter = 0
            // counter grows for every entry, matching or not, so it stays the index into the other
            // lists; a plan id listed twice is handled at each position.
            for (c in listPromo) { if (c == planId) {
                val listPromoActive= promoActive.split("@").toTypedArray()
                if (listPromoActive[counter] == "true") {
                    val button = findViewById<Button>(R.id.button3)
                    button.visibility = View.VISIBLE
                    val listSubmtitle = promoSubtitle.split("@").toTypedArray();
                    val listButton= promoButtonText.split("@").toTypedArray();
                    val httpFinal = promoHttp.split("@")[counter]
                    val titlePromo = listSubmtitle[counter]
                    // An active promo replaces the plan description shown under the title.
                    descricao.text = listSubmtitle[counter]
                    button.text = listButton[counter]
                    button.setOnClickListener { v -> onBuyClicked(httpFinal, titlePromo, v) }
                }
            }
                counter++
            }
        } catch (e: Exception) {
            // Any failure, such as a list shorter than plano_promo, is only logged; the toolbar
            // setup below still runs.
            Log.v("audioscroll", e.localizedMessage)
        }
        val appBarLayout = findViewById<AppBarLayout>(R.id.appBarLayout)
        // In mode 0 the icon colour follows the app bar's scroll offset; otherwise the up arrow is
        // tinted white once and stays so.
        if (mode == 0) {
            collapsingToolbar.setCollapsedTitleTextColor(Color.BLACK)

            //BOTÃO VOLTAR: MODO CLARO
            appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout2, verticalOffset ->
                onAppBarOffsetChanged(appBarLayout2,
                    verticalOffset)
            })
        } else {
            //BOTÃO VOLTAR: MODO ESCURO
            val upArrow = ResourcesCompat.getDrawable(resources,
                R.drawable.ic_arrow_white_black_24dp,
                null)
            upArrow!!.setColorFilter(Color.parseColor("#FFFFFF"),
                PorterDuff.Mode.SRC_ATOP)
            supportActionBar!!.setHomeAsUpIndicator(upArrow)
        }
    }

    /**
     * Logs clickBuyPlano with the plan id before opening the promo URL under the promo subtitle as
     * title.
     */
    private fun onBuyClicked(urlw: String, titlew: String, v: View) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, planId)
        analytics!!.logEvent("clickBuyPlano", bundle)
        ResourceUtils.openUrl(this, urlw, titlew)
    }

    /**
     * verticalOffset is 0 when the bar is fully expanded and grows negative as it collapses. Past
     * 325 px, for example at -400, the up arrow and overflow icon turn black; at -100 they are
     * white. Fresh drawables are loaded on every call.
     */
    private fun onAppBarOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val upArrow = ResourcesCompat.getDrawable(resources,
            R.drawable.ic_arrow_white_black_24dp,
            null)
        if (verticalOffset < -325) {
            upArrow!!.setColorFilter(Color.parseColor("#000000"),
                PorterDuff.Mode.SRC_ATOP)
            supportActionBar!!.setHomeAsUpIndicator(upArrow)
            val drawable = ResourcesCompat.getDrawable(resources,
                R.drawable.ic_more_vert_black_24dp,
                null)
            drawable!!.setColorFilter(Color.parseColor("#000000"),
                PorterDuff.Mode.SRC_ATOP)
            getToolbar()!!.overflowIcon = drawable
        } else {
            upArrow!!.setColorFilter(Color.parseColor("#ffffff"),
                PorterDuff.Mode.SRC_ATOP)
            supportActionBar!!.setHomeAsUpIndicator(upArrow)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            val drawable = ResourcesCompat.getDrawable(resources,
                R.drawable.ic_more_vert_black_24dp,
                null)
            drawable!!.setColorFilter(Color.parseColor("#ffffff"),
                PorterDuff.Mode.SRC_ATOP)
            getToolbar()!!.overflowIcon = drawable
        }
    }

    /**
     * The order matters: the adapter must exist before setupWithViewPager builds tabs from its
     * titles, and lastTabIndex is set only after that call.
     */
    private fun bindViews() {
        toolbar = findViewById(R.id.toolbar)
        viewPager = findViewById(R.id.tabanim_viewpager)
        tabLayout = findViewById(R.id.tabanim_tabs)
        daysLeftButton = findViewById(R.id.diasfaltaplano)
        fab = findViewById(R.id.floatingActionButton)
        fab.setOnClickListener { v -> onFabClicked(v) }
        fab.bringToFront()

        //ANIMAÇÃO DESLIZAR
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Swiping updates only currentTab; selectedTab keeps the day computed at creation.
                currentTab = tab.position
                val semana = findViewById<TextView>(R.id.semana)
                // Shows the page number against the page count, for example tab 2 of a 7-day plan
                // gives 3 and 7.
                semana.text = String
                    .format(getString(R.string.diastotaisplano), currentTab + 1, lastTabIndex + 1)
                // planoFinish is logged each time the last tab is selected, so revisits log it
                // again.
                if (currentTab == lastTabIndex) {

                    //Firebase
                    val bundle = Bundle()
                    bundle.putString("planosid", planId)
                    analytics!!.logEvent("planoFinish", bundle)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        setSupportActionBar(toolbar)
        setupAdapter(viewPager)
        tabLayout.setupWithViewPager(viewPager)
        lastTabIndex = totalDays - 1

        // Garante que não ultrapasse o índice final
        currentTab = if (currentDay > lastTabIndex) {
            lastTabIndex
        } else {
            currentDay
        }
        selectedTab = currentTab

        //PLANO CONCLUIDO? CHECK!
        if (selectedTab == lastTabIndex) {

            //Firebase
            val bundle = Bundle()
            bundle.putString("planosid", planId)
            analytics!!.logEvent("planoFinish", bundle)
        }

        // Após configurar o adapter e ter lastTabIndex e currentTab definidos:
        try {
            // Moving to a non-zero page fires onTabSelected; the explicit semana update below
            // still matters when the page stays 0, because the first selection ran while
            // lastTabIndex was -1.
            viewPager.currentItem = currentTab
            val daydate = ResourceUtils.addDays(startDate, currentTab)
            val formatter = SimpleDateFormat("MMM dd")
            formatter.format(daydate)
            val semana = findViewById<TextView>(R.id.semana)
            semana.text = String
                .format(getString(R.string.diastotaisplano), currentTab + 1, lastTabIndex + 1)
            daysLeftButton?.setOnClickListener { v -> onDaysButtonClicked(v) }
            updateDaysLeftText()
        } catch (e: Exception) {
            // Para evitar crash se algo estiver ausente
        }
    }

    private fun onFabClicked(v: View) {
        openPlanActivity()
    }

    /**
     * Opens the day's check screen for request code 99; onActivityResult handles what it returns.
     */
    private fun onDaysButtonClicked(v: View) {
        val intent = Intent(this, CheckPlanoActivity::class.java)
        Log.v("Quinn", "Estou na TAB $currentTab")
        // Only starts the check screen when the fragment already has its item list; otherwise the
        // click does nothing.
        val dayFragment = adapter.getItem(currentTab) as DiasPlanoFragment
        if (dayFragment.itemList != null) {
            val itemList = dayFragment.itemList
            val dataForFragment = itemList?.let { ArrayList(it) }
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, planId)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO, planTitle)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE, imageUrl)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, currentTab)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, totalDays)
            intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_MODEL, dataForFragment)
            startActivityForResult(intent, 99)
        }
    }

    /**
     * The size is computed at call time, so it reflects the container width measured by then.
     */
    private fun loadAd() {
        adView.adUnitId = getString(R.string.banner_planosbiblicos)
        adView.adSize = adSize
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Runs on every global layout pass of the ad container; only the first call loads, after
     * layout has given the container a width for adSize.
     */
    private fun onLayoutReady() {
        if (!adLoaded) {
            adLoaded = true
            loadAd()
        }
    }

    /**
     * Reads the "infoplano" map from the plan's Firestore document and opens the link for the
     * device language. A missing document yields no map, so "Devocional" is passed to openUrl.
     */
    private fun onInfoPlanLoaded(snapshot: DocumentSnapshot?) {
        if (snapshot == null) return
        val info = snapshot.toObject(PlanoInfo::class.java)
        val infoplano = info?.infoplano
        val infoUrl = getLocalizedField(infoplano, language, "infoplano")
        ResourceUtils.openUrl(this, infoUrl, planTitle)
    }

    /**
     * Builds one page per day. With totalDays 0 the adapter is empty and the pager shows nothing.
     */
    private fun setupAdapter(viewPager: ViewPager?) {
        adapter = PlanoPagerAdapter(supportFragmentManager)
        if (viewPager != null) {
            // Keeps one page on each side of the current page alive.
            viewPager.offscreenPageLimit = 1
        }
        for (i in 0 until totalDays) {
            val pagedate = ResourceUtils.addDays(startDate, i)
            val formatter = SimpleDateFormat("MMM dd")
            val daydate = formatter.format(pagedate)
            val fragment = DiasPlanoFragment.newInstance(planId, i, totalDays)
            // trimIndent drops the blank first and last lines and the shared indent, so page 0 is
            // titled "1", a newline, then its date formatted as MMM dd in the default locale.
            adapter.addFragment(fragment, """
     ${i + 1}
     $daydate
     """.trimIndent())
        }
        if (viewPager != null) {
            viewPager.adapter = adapter
        }
    }

    /**
     * Removes the same keys of this plan as removePlan, then restarts with the same intent.
     * Since "<planId>_date" is gone, the new onCreate treats the plan as started today and logs
     * "planoStart" again.
     */
    private fun resetHistory() {
        val all = prefs!!.all
        val i = all.keys.iterator()
        while (i.hasNext()) {
            val h = i.next().toString()
            if (h.matches(ownKeys)) {
                prefsEditor!!.remove(h)
            }
        }
        prefsEditor!!.commit()
        // finish then startActivity reuses the original intent with its extras, so the same plan
        // reopens with a fresh onCreate.
        finish()
        startActivity(intent)
    }

    //:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::SHARE::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    fun shareLink() {
        // The deep link carries the plan id as codplano; the preview uses the title, the header
        // image URL and the description.
        val link = "https://plans.example/plano/?codplano=$planId"
        val dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(Uri.parse(link))
            .setDomainUriPrefix("https://links.plans.example")
            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder("YOUR_ANDROID_PACKAGE_NAME")
                    .setMinimumVersion(832)
                    .build())
            .setIosParameters(
                DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID")
                    .setAppStoreId("YOUR_APP_STORE_ID")
                    .setMinimumVersion("7.0.5")
                    .build())
            .setSocialMetaTagParameters(
                DynamicLink.SocialMetaTagParameters.Builder()
                    .setTitle(planTitle ?: "")
                    .setImageUrl(Uri.parse(imagePath))
                    .setDescription(shareSubject ?: "")
                    .build())
            .buildShortDynamicLink()
        // Only success is handled; if the short link cannot be built, no chooser opens.
        dynamicLink.addOnSuccessListener { shortDynamicLink -> onShareLinkReady(shortDynamicLink) }
    }

    //Getters------------------------------------------------------------------------------------------
    fun getPlanId(): String {
        return planId
    }

    /**
     * Fallback order: the given language, then "en", then "pt", then "Devocional". For example,
     * "es" with only en and pt present returns the en value. Values must be Strings, since each is
     * cast with as.
     */
    fun getLocalizedField(map: java.util.HashMap<String, Any>?, language: String, namefield: String): String {
        var infoplano: String = "Devocional"
        if (map?.get(language) != null) {
            infoplano = map.get(language) as String
        } else if (map?.get("en") != null) {
            infoplano = map.get("en") as String
        } else if (map?.get("pt") != null) {
            infoplano = map.get("pt") as String
        }
        return infoplano
    }

    fun getShareSubject(): String? {
        return shareSubject
    }

    fun getImageUrl(): String? {
        return imageUrl
    }

    fun getTotalDays(): Int {
        return totalDays
    }

    fun getCurrentTab(): Int {
        return currentTab
    }

    fun getPlanTitle(): String? {
        return planTitle
    }

    fun getToolbar(): Toolbar? {
        return toolbar
    }

    fun getLastTabIndex(): Int {
        return lastTabIndex
    }

    //Setters ---------------------------------------
    fun setCurrentTab(currentTab: Int) {
        this.currentTab = currentTab
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------------
    // NOTIFICACAO
    // ------------------------------------------------------------------------------------------------------------------------------------------------
    protected fun schedulePlanNotification(plancode: String?, plantitle: String?, planimage: String?, check: Boolean) {
        val calendar = Calendar.getInstance()
        // Calendar.HOUR adds 23 hours to now, so the first reminder comes 23 hours from now and
        // then repeats every INTERVAL_DAY.
        calendar.add(Calendar.HOUR, 23)
        Log.v("Plano Data: ", calendar.time.toString() + "")
        val intent = Intent(applicationContext, Notification_Plano_Receiver::class.java)
        // The plan code's hash serves both as notification id and request code; for a null code
        // Kotlin's hashCode gives 0.
        intent.putExtra("notId", plancode.hashCode())
        intent.putExtra("titPlano", plantitle)
        intent.putExtra("imgPlano", planimage)
        val pendingIntent =
            PendingIntent.getBroadcast(
                applicationContext,
                plancode.hashCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        if (check) {
            Log.v(TAG, "Notificação salva")
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis,
                AlarmManager.INTERVAL_DAY,
                pendingIntent)
        } else {
            // Cancelling matches on receiver class and request code, not extras, so it removes the
            // alarm armed for this plan code.
            alarmManager.cancel(pendingIntent)
        }
    }

    /**
     * Only request 99 from onDaysButtonClicked is handled; the two when blocks both test the same
     * resultCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // See which child activity is calling us back.
        when (requestCode) {
            99 -> {
                when (resultCode) {
                    RESULT_OK -> {
                        // Defaults to page 0 when tabPosition is absent; setting currentItem fires
                        // onTabSelected, which updates currentTab again and the page counter.
                        currentTab = data!!.getIntExtra("tabPosition", 0)
                        viewPager.currentItem = currentTab
                    }
                    else -> {
                    }
                }
                when (resultCode) {
                    // Result code 365 with restart true relaunches with the original intent, so
                    // everything onCreate derives is worked out again.
                    365 -> {

                        // If the restart flag is set, restart this activity
                        if (data!!.getBooleanExtra("restart", false)) {
                            finish()
                            startActivity(intent)
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Order: preferences and theme, layout, intent extras, start date and day index, optional
     * banner, then bindViews and setupViews.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        noAds = prefs?.getBoolean("compra_noads", false)
        mode = prefs?.getInt("modo", 0)
        pushEnabled = prefs?.getInt("pushplanoF", 0) ?: 0
        // setTheme must run before setContentView to affect the inflated views.
        if (mode!! >= 1) {
            setTheme(ResourceUtils.themeForMode(mode, false))
        }
        setContentView(R.layout.reflexaotextoanimation)

        //IDIOMA
        try {
            language = Locale.getDefault().language
        } catch (e: Exception) {
        }

        //FIREBASE
        analytics = FirebaseAnalytics.getInstance(this)
        // An intent without EXTRA_PLANO falls back to the same default id the field starts with.
        planId = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO) ?: "icf_boasvindas_1"
        planTitle = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO) ?: ""
        val TotalDaysS: String = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL) ?: "0"
        totalDays = TotalDaysS.toIntOrNull() ?: 0
        Log.e("MyActivity",
            "Clicked on item  $totalDays at position ${intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL)}")
        title = planTitle
        shareSubject = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_DESCRICAO)
        imageUrl = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE)
        // First visit: the stored start date falls back to now, so the plan starts today
        val currenttime = System.currentTimeMillis()
        val calendarNow = Date(currenttime)
        val PlantDate: Long? = prefs?.getLong(planId + "_date", calendarNow.time)
        val timenow = calendarNow.time
        // Matching the fallback marks the first visit. Only then is the date saved, the reminder
        // armed when pushplanoF is 1, and planoStart logged.
        if (PlantDate == timenow) {
            prefsEditor?.putLong(planId + "_date", calendarNow.time)
            prefsEditor?.apply()
            if (pushEnabled == 1) {
                Log.v(TAG, "Ativando Notificação")
                schedulePlanNotification(planId, planTitle, imageUrl, true)
            }
            val bundle = Bundle()
            bundle.putString("planosid", planId)
            analytics!!.logEvent("planoStart", bundle)
        }
        startDate = Date(PlantDate!!)
        // Both dates pass through ResourceUtils.toDayStart before ResourceUtils.daysBetween counts
        // the days between them.
        currentDay = ResourceUtils.daysBetween(ResourceUtils.toDayStart(startDate),
            ResourceUtils.toDayStart(calendarNow))

        //GERENCIAMENTO AD BANNER
        if (noAds == false) {

            //ANUNCIO
            adView = AdView(this)
            // The container turns black only once an ad has actually loaded.
            adView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    findViewById<FrameLayout>(R.id.adViewContainer)
                        .setBackgroundColor(Color.BLACK)
                }
            })
            val adContainer = findViewById<FrameLayout>(R.id.adViewContainer)
            adContainer.addView(adView)
            // The listener is never removed; adLoaded keeps later layout passes from loading
            // again.
            findViewById<FrameLayout>(R.id.adViewContainer).viewTreeObserver.addOnGlobalLayoutListener { onLayoutReady() }
        }

        bindViews()
        setupViews()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_reflexaotextoanimation, menu)
        return true
    }

    /**
     * adView exists only when the banner branch in onCreate ran, hence the isInitialized check
     * here and in onPause and onResume.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::adView.isInitialized) {
            adView.destroy()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.deativa_not -> {
                // Turning reminders off only cancels the alarm; the stored pushplanoF value is
                // left unchanged.
                schedulePlanNotification(planId, planTitle, imageUrl, false)

                // Add a snackbar with the same message to the layout.
                val message = "${getString(R.string.options_section_plans)}: ${getString(
                    R.string.deativa_not)}"
                Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show()
                true
            }
            R.id.ativa_not -> {
                schedulePlanNotification(planId, planTitle, imageUrl, true)

                //PREFERENCIAS PUSH OLD App and BACKUP
                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
                val sharedPrefsEditor = sharedPreferences.edit()
                sharedPrefsEditor.putBoolean("NEW_pushplanoF", true)
                prefsEditor!!.putInt("pushplanoF", 1)

                //Salvar
                sharedPrefsEditor.commit()
                prefsEditor!!.commit()
                backupManager!!.dataChanged()

                // Add a snackbar with the same message to the layout.
                val message = "${getString(R.string.options_section_plans)}: ${getString(
                    R.string.ativa_not)}"
                Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show()
                true
            }
            R.id.share_plano -> {
                shareLink()
                // Returns the superclass result rather than true, unlike the other handled items.
                super.onOptionsItemSelected(item)
            }
            R.id.erasehistory -> {
                resetHistory()
                true
            }
            R.id.removeplano -> {
                removePlan()
                true
            }
            R.id.infoplan -> {

                //INFO do plano
                val firestore = FirebaseFirestore.getInstance()
                // Fetches the document named by planId from the "planos" collection;
                // onInfoPlanLoaded opens the localized info link on success.
                firestore.collection("planos").document(planId).get()
                    .addOnSuccessListener { snapshot -> onInfoPlanLoaded(snapshot) }
                true

            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Pauses the banner with the activity; onResume restarts it.
     */
    override fun onPause() {
        super.onPause()
        if (::adView.isInitialized) {
            adView.pause()
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        if (::adView.isInitialized) {
            adView.resume()
        }
    }

    override fun onStart() {
        super.onStart()
    }

    companion object {
        private val TAG = "quinn"
    }
}

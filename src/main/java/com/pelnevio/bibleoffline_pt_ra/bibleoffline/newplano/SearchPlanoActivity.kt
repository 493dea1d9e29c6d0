/*
 * Shows a searchable list of reading plans built from two JSON values in Firebase Remote Config,
 * and opens the matching screen when a plan is tapped. onCreate reads theme and ad options from
 * the "Options" preferences. It then runs loadRemoteConfig, buildItems and setupRecyclerView in
 * that order: the config fills parallel lists, buildItems joins them into PlanoItem objects, and
 * the adapter gets a copy of that list. Submitting a search puts a filtered list into the adapter,
 * and collapsing the search view brings back the full one. A banner ad loads at most once, after
 * the first layout, and only when the stored compra_noads flag reads false.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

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
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.android.resources.DividerItemDecoration
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.PlanosApoActivityAnimation
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.BoasVindasAnimation
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.adapter.PlanoAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.model.PlanoItem
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.model.RemotePlanoConfig
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.plano.PlanoDefault
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson

class SearchPlanoActivity : AppCompatActivity(), SearchView.OnQueryTextListener {

    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private lateinit var backupManager: BackupManager

    /**
     * Values of 1 or more pick a theme through ResourceUtils. The value also decides whether menu
     * icons are tinted.
     */
    private var mode: Int = 0
    /**
     * Stays null when preferences are missing, and the check in onCreate then creates no ad view.
     */
    private var noAds: Boolean? = null
    private var bibleVersion: String? = null

    private var adView: AdView? = null
    /**
     * loadAdOnce sets this before the first load, so later layout passes do not ask for another
     * ad.
     */
    private var adLoaded: Boolean = false

    /**
     * The full, unfiltered list. Searches are built from it, and it goes back to the adapter when
     * the search closes.
     */
    private val items: MutableList<PlanoItem> = ArrayList()
    private lateinit var adapter: PlanoAdapter

    /**
     * Parallel lists filled by loadRemoteConfig. Entry i of codes, titles, descriptions and
     * imgProgress together describe plan i.
     */
    private var codes: MutableList<String> = ArrayList()
    private var categories: MutableList<String> = ArrayList()
    private var catList: MutableList<String> = ArrayList()
    private var catCodes: MutableList<String> = ArrayList()
    private var featured: MutableList<String> = ArrayList()
    private var titles: MutableList<String> = ArrayList()
    private var descriptions: MutableList<String> = ArrayList()
    private var imgProgress: MutableList<Int> = ArrayList()

    /**
     * Makes one PlanoItem per entry in codes. Titles, descriptions and imgProgress must each hold
     * at least codes.size entries, or indexing throws. Items are appended, so each call adds to
     * the list.
     */
    private fun buildItems() {
        val total = codes.size

        if (total > 0) {
            for (i in 0 until total) {
                val item = PlanoItem()
                item.setTitle(titles[i])
                item.setTitulobtn(descriptions[i])
                item.setNamecod(codes[i])
                item.setImgprogress(imgProgress[i])
                items.add(item)
            }
        }
    }

    private fun setupRecyclerView() {
        val recyclerId = R.id.planosRecyclerView
        findViewById<RecyclerView>(recyclerId).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(recyclerId).adapter?.setHasStableIds(true)
        findViewById<RecyclerView>(recyclerId).addItemDecoration(DividerItemDecoration(this))
        findViewById<RecyclerView>(recyclerId).setLayoutManager(LinearLayoutManager(this))

        // The adapter gets a snapshot of items taken here, so items must already be built. A
        // tapped plan is routed by its code: "default" opens PlanoDefault, an "apo_" prefix opens
        // PlanosApoActivityAnimation, an "internet_" prefix opens BoasVindasAnimation, and any
        // other code opens ReflexaoTextoActivityAnimation. A null plano becomes an empty code and
        // ends in the last branch, with imgProgress 1.
        adapter = PlanoAdapter(items.toList(), this) { plano, _ ->
            val namecod = plano?.getNamecod() ?: ""
            val title = plano?.getTitle() ?: ""
            val description = plano?.getTitulobtn() ?: ""
            val imgProgress = plano?.getImgprogress() ?: 1

            when {
                // The exact match is checked first; the other branches test prefixes in order.
                namecod.contentEquals("default") -> {
                    val intent = Intent(this, PlanoDefault::class.java)
                    // Clears the activities above an existing PlanoDefault in the task instead of
                    // stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                }
                namecod.startsWith("apo_") -> {
                    val intent = Intent(this, PlanosApoActivityAnimation::class.java)
                    intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, namecod)
                    intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO, title)
                    // The plan code also serves as the image key for the next screen.
                    intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE, namecod)
                    startActivity(intent)
                }
                namecod.startsWith("internet_") -> {
                    try {
                        val intent = Intent(this, BoasVindasAnimation::class.java)
                        intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, namecod)
                        intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO, title)
                        intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_DESCRICAO, description)
                        intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE, namecod)
                        // imgProgress is sent as a string, so the receiver has to read it as a
                        // string extra.
                        intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, imgProgress.toString())
                        // Assigning flags replaces any earlier flags, and NEW_TASK is then added,
                        // so both end up set.
                        intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    } catch (e: Exception) {
                    }
                }
                else -> {
                    try {
                        val intent = Intent(this, ReflexaoTextoActivityAnimation::class.java)
                        intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, namecod)
                        intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO, title)
                        intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE, namecod)
                        startActivity(intent)
                    } catch (e: Exception) {
                    }
                }
            }
        }

        findViewById<RecyclerView>(recyclerId).adapter = adapter
    }

    fun getItems(): List<PlanoItem> {
        return items
    }

    /**
     * Case-insensitive prefix match on the title or the titulobtn text. Example: query "fé" keeps
     * a title "Fé e vida" but not "Minha fé". An empty query matches every item, and a null title
     * or description counts as empty text.
     */
    private fun filterItems(list: List<PlanoItem>, query: String): List<PlanoItem> {
        val lowerCaseQuery = query.lowercase()
        val filteredModelList = mutableListOf<PlanoItem>()
        for (model in list) {
            val text = model.getTitle()?.lowercase() ?: ""
            val desc = model.getTitulobtn()?.lowercase() ?: ""
            if (text.startsWith(lowerCaseQuery) || desc.startsWith(lowerCaseQuery)) {
                filteredModelList.add(model)
            }
        }
        return filteredModelList
    }

    /**
     * Returning false leaves the typing to the SearchView's default handling. The list is filtered
     * only on submit.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        return false
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        try {
            // Filters the full items list, not the subset on screen, so each search starts from
            // every plan.
            val filteredModelList = filterItems(items, query)
            adapter.updateList(filteredModelList)
        } catch (e: Exception) {
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        backupManager = BackupManager(this)
        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE)
        editor = preferences?.edit()

        noAds = preferences?.getBoolean("compra_noads", false)
        mode = preferences?.getInt("modo", 0)!!
        bibleVersion = preferences?.getString("versaob", getString(R.string.versaob))

        // The theme must be set before setContentView so the inflated views use it. Mode 0 keeps
        // the default theme.
        if (mode >= 1) this.setTheme(ResourceUtils.themeForMode(mode, true))
        setContentView(R.layout.activity_search_plano)

        // The ad view joins the container now but loads only after layout, when getAdSize can read
        // the container's width.
        if (noAds == false) {
            adView = AdView(this)
            adView?.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    findViewById<FrameLayout>(R.id.adContainer).setBackgroundColor(
                        Color.BLACK
                    )
                }
            }
            findViewById<FrameLayout>(R.id.adContainer)
                .addView(adView)

            val activity = this
            // The global layout listener fires on every layout pass, and loadAdOnce lets only the
            // first pass start a load.
            findViewById<FrameLayout>(R.id.adContainer)
                .viewTreeObserver.addOnGlobalLayoutListener {
                    loadAdOnce(activity)
                }
        }

        // Order matters: buildItems reads the lists this fills, and setupRecyclerView copies the
        // items that buildItems makes.
        loadRemoteConfig()
        buildItems()
        setupRecyclerView()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_temas_biblia, menu)

        // For modes that ResourceUtils.lightTema accepts, icons are tinted white. mutate() gives
        // each icon its own state, so the tint does not reach other users of the same drawable.
        if (ResourceUtils.lightTema(mode)) {
            for (i in 0 until menu.size()) {
                val iconMenu = menu.getItem(i).icon
                if (iconMenu != null) {
                    iconMenu.mutate()
                    iconMenu.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                }
            }
        }

        val searchViewItem = menu.findItem(R.id.action_search)
        // The search field opens expanded as soon as the menu is built.
        searchViewItem.expandActionView()

        val searchView = MenuItemCompat.getActionView(searchViewItem) as SearchView
        searchView.setOnQueryTextListener(this)

        MenuItemCompat.setOnActionExpandListener(searchViewItem, object : MenuItemCompat.OnActionExpandListener {
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                try {
                    // Collapsing the search puts the full list back into the adapter and undoes
                    // any filter.
                    adapter.updateList(this@SearchPlanoActivity.getItems())
                } catch (e: Exception) {
                }
                return true
            }

            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }
        })

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // adView exists only when ads are on, so each lifecycle callback passes to it only if it
        // was created.
        if (adView != null) {
            adView!!.destroy()
        }
        super.onDestroy()
    }

    override fun onPause() {
        if (adView != null) {
            adView!!.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        if (adView != null) {
            adView!!.resume()
        }
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Gets the adaptive banner width in dp. It takes the container width in pixels, or the screen
     * width while the container still reports 0, then divides by density and truncates. Example:
     * 1080 px at density 2.75 gives 392 dp.
     */
    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val widthPixels = outMetrics.widthPixels.toFloat()
        val density = outMetrics.density

        var adWidthPixels = findViewById<FrameLayout>(R.id.adContainer).width.toFloat()

        if (adWidthPixels == 0f) {
            adWidthPixels = widthPixels
        }

        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun loadAd() {
        // Returns at once when no ad view was created.
        val adView = this.adView ?: return
        adView.setAdUnitId(getString(R.string.banner_dicionariobiblico))
        adView.setAdSize(getAdSize())

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    private fun loadAdOnce(activity: SearchPlanoActivity) {
        if (!activity.adLoaded) {
            activity.adLoaded = true
            loadAd()
        }
    }

    /**
     * Reads two JSON strings from the values the Remote Config instance holds and parses each into
     * a RemotePlanoConfig with Gson. "planos_online_destaque" supplies codes, featured,
     * imgProgress, catList and catCodes, and "planos_online_texto" supplies titles, descriptions
     * and categories. A value that parses to null is skipped, and its lists keep their earlier
     * contents, which are empty at first.
     */
    fun loadRemoteConfig() {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        val destaques = if (firebaseRemoteConfig.getString("planos_online_destaque").length != 0) {
            firebaseRemoteConfig.getString("planos_online_destaque")
        } else {
            ""
        }

        val planos = if (firebaseRemoteConfig.getString("planos_online_texto").length != 0) {
            firebaseRemoteConfig.getString("planos_online_texto")
        } else {
            ""
        }

        val remoteDestaquesPlano = Gson().fromJson(destaques, RemotePlanoConfig::class.java)
        val remoteTextosPlano = Gson().fromJson(planos, RemotePlanoConfig::class.java)

        remoteDestaquesPlano?.let {
            codes = it.getString_cod()
            featured = it.getDestaque()
            imgProgress = it.getDate_cod()
            catList = it.getCat_list()
            catCodes = it.getCat_cod()
        }

        remoteTextosPlano?.let {
            titles = it.getString_titulo()
            descriptions = it.getString_descricao()
            categories = it.getString_cat()
        }
    }
}

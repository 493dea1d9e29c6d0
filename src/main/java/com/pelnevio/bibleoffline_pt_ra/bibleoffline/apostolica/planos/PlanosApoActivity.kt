/*
 * Shows a searchable list of reading plans built from parallel typed-array resources, and marks a
 * plan as favorite when its code appears inside any stored preference key. The full list stays in
 * planList, and the adapter is only ever given filtered copies of it. Typing in the search box
 * filters that full list by title or description, and collapsing the search restores it. Two tab
 * buttons switch between all plans and favorites, store the chosen tab under "aba_planos" and tell
 * the backup service that data changed. A banner ad is created only when "compra_noads" is false,
 * and it is loaded once, on the first layout pass, so the container's width is known.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos

import android.app.backup.BackupManager
import android.content.SharedPreferences
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat


import com.pelnevio.bibleoffline_pt_ra.android.resources.PlanAdapter
import com.pelnevio.bibleoffline_pt_ra.android.resources.PlanItem
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

import java.util.Locale

import me.zhanghai.android.materialprogressbar.R as ProgressBarR

class PlanosApoActivity : AppCompatActivity(), SearchView.OnQueryTextListener {
    /**
     * Assigned only when ads are shown, so every lifecycle method checks isInitialized before
     * using it.
     */
    private lateinit var adView: AdView
    /**
     * The complete plan list, filled by loadPlans; the filters build new lists and never change
     * this one.
     */
    private lateinit var planList: MutableList<PlanItem>
    private lateinit var planAdapter: PlanAdapter

    private val favoritesClickListener = View.OnClickListener { v -> showFavoritePlans(this, v) }

    /**
     * Gives the adapter only the favorites, highlights the favorites indicator with colorAccent
     * and clears the other one, then stores 1 so onCreate reopens this tab. prefsEditor is set in
     * onCreate before the buttons get their listeners, which is what the !! relies on.
     */
    private fun showFavoritePlans(activity: PlanosApoActivity, viewHome: View) {
        Log.v("Plano", "easter")
        var planList = activity.filterFavoritePlans(activity.planList)
        activity.planAdapter.updateList(planList)

        activity.findViewById<View>(R.id.allTabIndicator).apply {
            this.setBackgroundColor(Color.TRANSPARENT)
        }

        activity.findViewById<View>(R.id.favoritesTabIndicator).apply {
            this.setBackgroundColor(ResourceUtils.getColorFromAttr(activity, ProgressBarR.attr.colorAccent))
        }

        activity.prefsEditor!!.putInt("aba_planos", 1)
        // commit writes synchronously, and dataChanged then asks the backup service to schedule a
        // backup of the changed preferences.
        activity.prefsEditor!!.commit()
        activity.backupManager.dataChanged()
    }

    private val allClickListener = View.OnClickListener { v -> showAllPlans(this, v) }

    private fun showAllPlans(activity: PlanosApoActivity, viewHome: View) {
        Log.v("Plano", "easter")
        // An empty query matches every plan, because every string contains "", so this yields a
        // copy of the full list.
        var planList = activity.filterPlans(activity.planList, "")
        activity.planAdapter.updateList(planList)

        activity.findViewById<View>(R.id.allTabIndicator).apply {
            this.setBackgroundColor(ResourceUtils.getColorFromAttr(activity, ProgressBarR.attr.colorAccent))
        }

        activity.findViewById<View>(R.id.favoritesTabIndicator).apply {
            this.setBackgroundColor(Color.TRANSPARENT)
        }

        activity.prefsEditor!!.putInt("aba_planos", 0)
        activity.prefsEditor!!.commit()
        activity.backupManager.dataChanged()
    }

    private lateinit var backupManager: BackupManager
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    /**
     * Stays null until onCreate reads it; the ad is created only when it is exactly false.
     */
    private var compraNoAds: Boolean? = null

    /**
     * 0 keeps the manifest theme; 1 or more picks a theme through ResourceUtils.themeForMode.
     */
    private var themeMode = 0

    /**
     * The last chosen tab: 0 means all plans, 1 means favorites.
     */
    private var abaPlanos: Int? = null
    /**
     * Makes sure the layout listener loads the ad only once.
     */
    private var adLoaded = false

    /**
     * Builds one PlanItem per index from six index-aligned arrays, replacing planList and
     * returning it. The count comes from apo_image_fundo, so the other arrays need at least that
     * many entries. A count of 0 gives an empty list.
     */
    private fun loadPlans(countOfArrays: Int): MutableList<PlanItem> {
        planList = ArrayList()

        val imageIcons = resources.obtainTypedArray(R.array.apo_image_icon)
        val imageBackgrounds = resources.obtainTypedArray(R.array.apo_image_fundo)
        val imageGradients = resources.obtainTypedArray(R.array.apo_image_degrade)
        val listOfTitles = resources.obtainTypedArray(R.array.apo_string_titulo)
        val listOfDescritions = resources.obtainTypedArray(R.array.apo_string_descricao)
        val listOfCods = resources.obtainTypedArray(R.array.apo_string_cod)


        if (countOfArrays > 0) {
            var i = 0
            // Behaves like a loop over 0 until countOfArrays; with a count of 3, i takes 0, 1 and
            // 2, and the break fires when i + 1 reaches 3.
            do {
                val planItem = PlanItem()
                planItem.icon =
                		VectorDrawableCompat.create(
                				resources,
                				imageIcons.getResourceId(i, 0),
                				theme
								)
				planItem.background = imageBackgrounds.getString(i)
				planItem.gradient = imageGradients.getDrawable(i)
                planItem.title = listOfTitles.getString(i)
                planItem.description = listOfDescritions.getString(i)
                planItem.code = listOfCods.getString(i)
                planItem.completed = false

                // a plan counts as favorite when any stored preference key contains its code
                val allEntriesRefStrings: Map<String, *> = prefs!!.getAll()
                val set: Set<String> = allEntriesRefStrings.keys
                for (key in set) {
                    if (key.contains(listOfCods.getString(i).toString())) {
                        planItem.completed = true
                    }
                }

                planList.add(planItem)

                if (i + 1 >= countOfArrays) break

                i += 1
            } while (true)
        }

        return planList
    }

    /**
     * Lowercases the query, titles and descriptions with the default locale and keeps items whose
     * title or description contains the query, in their original order. For example, the query
     * "Fé" becomes "fé" and matches a title "A Fé".
     */
    private fun filterPlans(planList: List<PlanItem>, query: String): List<PlanItem> {
        val lowerCaseQuery = query.lowercase(Locale.getDefault())
        var filteredList: MutableList<PlanItem> = ArrayList()

        for (item in planList) {
            val planItemDetail: String = item.description.lowercase(Locale.getDefault())
            val planItemTitle: String = item.getTitle().lowercase(Locale.getDefault())

            if (planItemDetail.contains(lowerCaseQuery) || planItemTitle.contains(lowerCaseQuery))
                filteredList.add(item)
        }

        return filteredList
    }

    /**
     * Returns a new list of the completed plans, in their original order.
     */
    private fun filterFavoritePlans(planList: List<PlanItem>): List<PlanItem> {

        var filteredList: MutableList<PlanItem> = ArrayList()

        for (item in planList) {
            // completed acts as the favorite flag here, set from preferences in loadPlans.
            if (item.completed)
                filteredList.add(item)
        }

        return filteredList
    }

    /**
     * Works out the adaptive banner width in dp: the container's width in pixels, or the screen
     * width when the container has not been laid out yet (width 0), divided by the density. For
     * example, 1080 px at density 2.75 gives 392 dp.
     */
    private fun buildAdSize(): AdSize {
        val display = this.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = findViewById<FrameLayout>(R.id.adContainer).width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Called from loadAdOnLayout, so the container is already measured when buildAdSize runs.
     */
    private fun loadAd() {
        adView.setAdUnitId(getString(R.string.banner_buscahinarios))
        adView.setAdSize(buildAdSize())

        val adRequest = AdRequest.Builder()
                .build()
        adView.loadAd(adRequest)
    }

    /**
     * The ad is paused before super.onPause and resumed after super.onResume; onDestroy likewise
     * destroys it before calling super.
     */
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

    override fun onDestroy() {
        if (::adView.isInitialized) {
            adView.destroy()
        }
        super.onDestroy()
    }

    /**
     * The theme must be set before setContentView for it to apply to the layout. The adapter is
     * created before the tab is restored, because performClick runs showFavoritePlans, which uses
     * planAdapter and planList.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        backupManager = BackupManager(this)

        prefs = getSharedPreferences(
                "Options",
                0
        )

        prefsEditor = prefs?.edit()

        compraNoAds = prefs?.getBoolean("compra_noads", false)

        abaPlanos = prefs?.getInt("aba_planos", 0)

        themeMode = prefs?.getInt("modo", 0) ?: 0

        if (themeMode >= 1) {
            setTheme(ResourceUtils.themeForMode(themeMode, true))
        }

        setContentView(R.layout.fragment_reflexoes)

        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)

        // Portrait uses one column and landscape uses two; the variable is typed as the
        // LinearLayoutManager superclass.
        var layoutManager: LinearLayoutManager = GridLayoutManager(
                this,
                1
        )

        if (resources.configuration.orientation == ORIENTATION_LANDSCAPE) {
            layoutManager = GridLayoutManager(
                    this,
                    2
            )
        }

        layoutManager.setOrientation(
                LinearLayoutManager.VERTICAL
        )

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager

        title = getString(
                R.string.apo_planos_menu
        )
        // The number of plans comes from the length of the background array.
        val countOfArrays = resources.getStringArray(R.array.apo_image_fundo).size

        planAdapter = PlanAdapter(loadPlans(countOfArrays), this)

        findViewById<RecyclerView>(R.id.recyclerView).adapter = planAdapter

        if (compraNoAds == false) {
            adView = AdView(this)
            // The container turns black only after an ad has loaded.
            adView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    findViewById<FrameLayout>(R.id.adContainer).setBackgroundColor(Color.BLACK)
                }
            })
            findViewById<FrameLayout>(R.id.adContainer).addView(adView)

            val viewTreeObserver =
                    findViewById<FrameLayout>(R.id.adContainer).viewTreeObserver
            // This listener stays registered and fires on every layout pass; the adLoaded flag in
            // loadAdOnLayout limits loading to the first pass.
            viewTreeObserver.addOnGlobalLayoutListener { loadAdOnLayout(this) }
        }

        findViewById<Button>(R.id.favoritesButton).setOnClickListener(favoritesClickListener)
        findViewById<Button>(R.id.allButton).setOnClickListener(allClickListener)

        // The "all" tab is highlighted by default; the check below switches to favorites when 1
        // was stored, and showFavoritePlans then commits 1 again.
        findViewById<View>(R.id.allTabIndicator).apply {
            this.setBackgroundColor(ResourceUtils.getColorFromAttr(this@PlanosApoActivity, ProgressBarR.attr.colorAccent))
        }

        findViewById<View>(R.id.favoritesTabIndicator).apply {
            this.setBackgroundColor(Color.TRANSPARENT)
        }

        if (abaPlanos != null && abaPlanos == 1) {
            findViewById<Button>(R.id.favoritesButton).performClick()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(
                R.menu.menu_reflexao,
                menu
        )

        // When lightTema is true, each menu icon is tinted white. mutate makes the tint apply to
        // this icon's own drawable state rather than shared state.
        val themeBoolean = ResourceUtils.lightTema(themeMode)

        if (themeBoolean) {
            val menuSize = menu.size()
            if (menuSize > 0) {
                var i = 0
                while (i < menuSize) {
                    val item = menu.getItem(i)

                    val icon = item.icon
                    if (icon != null) {
                        icon.mutate()
                        icon.setColorFilter(
                                ContextCompat.getColor(
                                        this,
                                        R.color.white
                                ), PorterDuff.Mode.SRC_ATOP
                        )
                    }
                    ++i
                }
            }
        }

        val searchItem = menu.findItem(R.id.action_search)

        // Assumes the search item's action view is a SearchView.
        val searchView = MenuItemCompat.getActionView(searchItem) as SearchView

        searchView.setOnQueryTextListener(this)
        MenuItemCompat.setOnActionExpandListener(searchItem, object : MenuItemCompat.OnActionExpandListener {
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                // Collapsing always shows the full list, even when the favorites tab is
                // highlighted.
                planAdapter.updateList(planList)
                return true // Return true to collapse action view
            }

            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true // Return true to expand action view
            }
        })

        return super.onCreateOptionsMenu(menu)

    }

    /**
     * Each keystroke filters the full list, not the current tab's list, and returning true marks
     * the change as handled.
     */
    override fun onQueryTextChange(query: String): Boolean {
        val planList = filterPlans(planList, query)
        planAdapter.updateList(planList)

        return true
    }

    /**
     * Returning false leaves submit to the SearchView's default handling; the filtering has
     * already been done in onQueryTextChange.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        val id = item.itemId

        // The toolbar's home arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }


    private fun loadAdOnLayout(activity: PlanosApoActivity) {
        if (!activity.adLoaded) {
            activity.adLoaded = true
            activity.loadAd()
        }
    }
}

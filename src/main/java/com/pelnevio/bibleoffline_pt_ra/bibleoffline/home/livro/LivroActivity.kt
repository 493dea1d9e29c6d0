/*
 * Lets the user pick a Bible book, chapter and verse across three ViewPager tabs, then opens a
 * main activity. onCreate restores the last book, chapter and verse from the "Options" preferences
 * and builds the book name arrays, optionally in alphabetical order with livrosi mapping each
 * shown position to the canonical book index. It then opens the database and counts chapters and
 * verses. PageAdapter builds each tab from these shared fields. The selection callbacks update the
 * fields, write the preferences and call notifyDataSetChanged, which rebuilds every tab because
 * getItemPosition returns POSITION_NONE. The menu search filters the book list, and unless no-ads
 * was bought, one adaptive banner is requested after the first layout.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro

import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.database.BibleDatabaseHelper

import com.pelnevio.bibleoffline_pt_ra.android.resources.BookItem
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookListAdapter
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookModel
import com.pelnevio.bibleoffline_pt_ra.android.resources.ChapterAdapter
import com.pelnevio.bibleoffline_pt_ra.android.resources.GridAdapter
import com.pelnevio.bibleoffline_pt_ra.android.resources.IndexSorter
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.android.resources.SlidingTabLayout
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo.IntroCapituloAPOActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.history.HistoryActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.introducao.IntroducaoGeralActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem.IntroducaoMsgActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics

import java.io.IOException
import java.text.Normalizer
import java.util.ArrayList
import java.util.Arrays

@Suppress("PrivatePropertyName", "LocalVariableName",
          "NestedLambdaShadowedImplicitParameter", "UNUSED_PARAMETER",
          "RemoveRedundantQualifierName", "JoinDeclarationAndAssignment",
          "unused", "HasPlatformType", "UseExpressionBody", "DEPRECATION")
class LivroActivity : AppCompatActivity(), SearchView.OnQueryTextListener {

    /**
     * Stays null when noAds is set, so the lifecycle hooks and requestAd skip all ad work.
     */
    private var adView: AdView? = null
    var noAds: Boolean = false
        private set
    /**
     * Guards requestAdOnce, because the global layout listener is never removed and fires on every
     * layout pass.
     */
    private var adRequested : Boolean = false
    private lateinit var prefs: SharedPreferences
    private lateinit var prefsEditor: SharedPreferences.Editor
    private lateinit var backupManager: BackupManager
    private lateinit var mContext: Context

    /**
     * Computed once in onCreate from the screen width and shared by the book grid, chapter grid
     * and verse grid layouts.
     */
    var gridColumns: Int = 0
        private set
    /**
     * Number of distinct chapters in bookId, counted with a group-by query; the chapter tab
     * creates this many cells each time it is instantiated.
     */
    var chapterCount: Int = 0
    /**
     * Number of distinct verses in the current chapter, which sets the size of the verse tab.
     */
    var verseCount: Int = 0
    var chapter: Int = 0
    var verse: Int = 0
    /**
     * Book code as stored under "livro", with "01O" as the default; queries and intros use it, and
     * selectBook reads it from a tapped view's tag.
     */
    var bookId: String? = null

    var linguaBan: String? = null
        private set

    lateinit var adapter: BookListAdapter
    lateinit var nadapter: ChapterAdapter
    lateinit var gadapter: GridAdapter

    /**
     * Full list-mode model, rebuilt on each instantiation of tab 0; filterBooks searches it, and
     * collapsing the search view restores it.
     */
    private var books: MutableList<BookModel> = ArrayList()
    lateinit var myDbHelper: BibleDatabaseHelper
    /**
     * Display names in shown order, which is alphabetical when sortMode is 1.
     */
    lateinit var livros: Array<String>
    /**
     * Abbreviations indexed by canonical book index, so lookups go through livrosi.
     */
    lateinit var livrosabre: Array<String>
    /**
     * Maps a shown position to its canonical book index: the identity in canonical order, the
     * sorted index array in alphabetical order.
     */
    lateinit var livrosi: Array<Int>
    /**
     * 0 keeps canonical order and 1 sorts alphabetically; it is read from the "sort" preference
     * and toggled from the menu.
     */
    var sortMode : Int = 0
        private set
    /**
     * Theme mode from the "modo" preference; values of 1 or more set a theme, and modes 1 and 15
     * keep the default tab title color and get white button text.
     */
    var modo : Int = 0
        private set

    private val tag = "maintag"
    /**
     * Mirrors the "gridon" preference and is re-read on every page instantiation, because the
     * floating button changes only the preference.
     */
    var gridOn: Boolean = false
    /**
     * Search item (item) and sort item (item2), assigned in onCreateOptionsMenu; handlers that
     * touch them before then throw inside try blocks that swallow the error.
     */
    lateinit var  item: MenuItem
    lateinit var  item2: MenuItem
    private lateinit var analytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this@LivroActivity
        backupManager = BackupManager(mContext)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor =prefs.edit()

        // Restores the last position, defaulting to book "01O", chapter 1, verse 1.
        bookId = prefs.getString("livro", "01O")
        chapter = prefs.getInt("cap", 1)
        verse = prefs.getInt("ver", 1)
        linguaBan =  prefs.getString("versaob", getString(R.string.versaob))
        livros = ResourceUtils.langlivros(linguaBan, mContext)
        // Zero-filled at the same length as livros and filled below for either sort mode.
        livrosi =  Array(livros.size){ _ -> 0 }
        sortMode = prefs.getInt("sort",  0)
        modo =  prefs.getInt("modo", 0)
        val tabCapo = prefs.getInt("tabcapo", 0)
        noAds = prefs.getBoolean("compra_noads", false)
        gridOn =prefs.getBoolean("gridon", false)

        val isPt =   ResourceUtils.checkLingua(linguaBan, "pt")
        livrosabre = if (isPt) {
            resources.getStringArray(R.array.ablivros_pt)
        } else {
            resources.getStringArray(R.array.ablivros_en)
        }

        // Appends this activity's simple class name as the entry "tfragment_N" and increments the
        // stored count; commit writes synchronously.
        val fragmentSize = prefs.getInt("tfragment_size", 0)
        prefsEditor.putString("tfragment_" + fragmentSize, LivroActivity::class.java.simpleName)
        prefsEditor.putInt("tfragment_size", fragmentSize + 1)
        prefsEditor.commit()

        // The theme has to be applied before setContentView to affect the inflated views.
        if (modo >= 1) {
            setTheme(ResourceUtils.themeForMode(modo, true))
        }
        setContentView(R.layout.fragmentlivro_main)

        analytics = FirebaseAnalytics.getInstance(this@LivroActivity)

        if (sortMode == 1) {
            // Alphabetical order: sort by accent-free names, keeping the original book indexes
            val bookNamesSort = Array(livros.size){""}
            val bookNames2 =Array(livros.size){""}
            for ( i in 0..livros.size-1 ){
                bookNamesSort[i] =Normalizer.normalize(livros[i], Normalizer.Form.NFD)
                bookNamesSort[i] = bookNamesSort[i].replace("[^\\p{ASCII}]".toRegex(), "")
            }
            // indexedArray serves as the comparator over the index array, so after sorting,
            // indexSort[i] is the original position of the i-th name in sorted order.
            val indexedArray = IndexSorter(bookNamesSort)
            val indexSort = indexedArray.createIndexArray()
            Arrays.sort(indexSort,indexedArray)
            for ( i in 0..livros.size-1 ){
                bookNames2[i] = livros[indexSort[i]]
            }
            livros = bookNames2
            // livrosi takes the sorted indexes, so selections and abbreviation lookups can still
            // reach canonical books.
            livrosi = indexSort
        }else{
            // Canonical order: each shown position is its own book index.
            for ( i in 0..livros.size-1 ){
                livrosi[i] = i
            }
        }

        findViewById<ViewPager>(R.id.main_pager).setAdapter(PageAdapter())
        findViewById<SlidingTabLayout>(R.id.main_tabs).setFittingChildren(true)
        findViewById<SlidingTabLayout>(R.id.main_tabs).setTabType(SlidingTabLayout.TabType.TEXT)

        // Modes 1 and 15 keep the tab layout's default title color; every other mode gets black
        // titles.
        if ((modo != 1) && (modo != 15)) {
            findViewById<SlidingTabLayout>(R.id.main_tabs).setTitleColor(R.color.black)
        }

        findViewById<SlidingTabLayout>(R.id.main_tabs).setSelectedIndicatorColors(ResourceUtils.getColorFromAttr(this, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
        findViewById<SlidingTabLayout>(R.id.main_tabs).setViewPager(findViewById<ViewPager>(R.id.main_pager))

        findViewById<SlidingTabLayout>(R.id.main_tabs).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {}
            // Fires repeatedly while swiping; each call rebuilds the menu so onCreateOptionsMenu
            // reapplies item visibility for the current tab.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                invalidateOptionsMenu()
            }

            override fun onPageSelected(position: Int) {
                // Hides the keyboard first; if no view has focus, currentFocus!! throws and the
                // catch also skips the visibility update below.
                try {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    val focusedView: View = currentFocus!!
                    imm.hideSoftInputFromWindow(focusedView!!.windowToken, 0)
                    if (position > 0) {
                        item.setVisible(false)
                        item2.setVisible(false)
                    } else {
                        // On the book tab, search shows only in list mode; the sort item's
                        // visibility is not changed here.
                        item.setVisible(!gridOn)
                    }
                } catch (e: Exception) {
                }
            }
        })

        // Example: a width of 1080 px uses 120 px cells, giving 9 columns; 600 px uses 80 px
        // cells, giving 7; 1200 px uses 228 px cells, giving 5.
        val display = windowManager.getDefaultDisplay()
        val screenWidth  = display.width
        var gridWidl = 80
        if (screenWidth >= 720) {
            gridWidl = 120
            if (screenWidth >= 1024) { gridWidl = 228}
        }
        gridColumns = screenWidth / gridWidl
        myDbHelper = BibleDatabaseHelper(mContext)

        try {
            // An IOException from copying or creating the database becomes an Error, which ends
            // the activity.
            myDbHelper!!.createDataBase()
        } catch (ioe: IOException) {
            throw Error("Unable to create database")
        }
        try {
            myDbHelper!!.openDataBase()
        } catch (sqle: SQLException) {
            throw sqle
        }
        try {
            val db = myDbHelper!!.writableDatabase
            // "group by capitulo" is appended to the selection, so the row count equals the number
            // of distinct chapters in the book.
            var cursor = db.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"), "livro = ? group by capitulo", arrayOf(bookId.toString()), null, null, null)
            chapterCount = cursor.count
            cursor.close()

            // Counts verses of the stored chapter; if either query fails, the exception is ignored
            // and the counts keep their earlier values, 0 on first creation.
            cursor = db.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"), "livro = ? and capitulo = ? group by versiculo", arrayOf(bookId.toString(), chapter.toString()), null, null, null)
            verseCount = cursor.getCount()
            cursor.close()
        } catch (e: Exception) {
        }

        val activityIntent = intent
        // A "tabcap" extra with the value "tabcap" opens straight on the chapter tab.
        val abnovoString = activityIntent.getStringExtra("tabcap")
        if (abnovoString != null) {
            if (abnovoString.contentEquals("tabcap")) {
                findViewById<ViewPager>(R.id.main_pager).setCurrentItem(1)
            }
        }

        // One-shot flag: it opens the chapter tab and is then reset to 0 so later launches start
        // on the book tab.
        if (tabCapo == 1) {
            findViewById<ViewPager>(R.id.main_pager).setCurrentItem(1)
            prefsEditor.putInt("tabcapo", 0)
            prefsEditor.commit()
        }
        // ViewPager raises limits below 1 to 1, so neighbouring tabs are still built ahead of
        // time.
        findViewById<ViewPager>(R.id.main_pager).offscreenPageLimit = 0
        if (!noAds) {
            adView = AdView(this@LivroActivity)
            // The ad frame turns black only after an ad has actually loaded.
            adView!!.adListener = object : AdListener() { override fun onAdLoaded() {
                findViewById<FrameLayout>(R.id.ad_frame).setBackgroundColor(Color.BLACK)
                }
            }
            val adFrame = findViewById<FrameLayout>(R.id.ad_frame)
            adFrame.addView(adView)
            // The ad is requested once the frame has been laid out, so its width is known
            findViewById<FrameLayout>(R.id.ad_frame).getViewTreeObserver().addOnGlobalLayoutListener{ requestAdOnce() }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Cleared before inflating, so the frequent invalidateOptionsMenu calls leave a single set
        // of items.
        menu.clear()
        menuInflater.inflate(R.menu.menu_history_book, menu)
        try {
            val isLight = ResourceUtils.lightTema(modo)
            if (isLight) {
                // Light themes get white menu icons
                for (i in 0..menu.size() - 1) {
                    val icon: Drawable? = menu.getItem(i).icon
                    if (icon != null) {
                        // mutate gives this item its own drawable state, so the white filter is
                        // not shared with other users of the same icon resource.
                        icon.mutate()
                        icon.setColorFilter(ContextCompat.getColor(this@LivroActivity, R.color.white), PorterDuff.Mode.SRC_ATOP)
                    }
                }
            }
            item = menu.findItem(R.id.action_search)
            item2 = menu.findItem(R.id.sort)
            val searchView = MenuItemCompat.getActionView(item) as SearchView
            searchView.setOnQueryTextListener(this)
            // Collapsing the search view restores the unfiltered books list; onQueryTextChange
            // never restores it on empty text.
            MenuItemCompat.setOnActionExpandListener(item, object : MenuItemCompat.OnActionExpandListener {
                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    adapter.updateList(books)
                    return true
                }

                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    return true
                }
            })
            // Same visibility rule as the page change listener, applied whenever the menu is
            // rebuilt.
            if (findViewById<ViewPager>(R.id.main_pager).currentItem > 0) {
                item.setVisible(false)
                item2.setVisible(false)
            } else {
                item.setVisible(!gridOn)
            }
        } catch (e: Exception) {
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        var handled = true
        if (itemId != R.id.history_book) {
            if (itemId != R.id.sort) {
                handled = super.onOptionsItemSelected(item)
            } else {
                // Re-reads the stored mode, flips it between 0 and 1, then restarts the activity
                // with the same intent so onCreate rebuilds livros and livrosi in the new order.
                sortMode = prefs.getInt("sort", 0)
                if (sortMode == 0) {
                    prefsEditor.putInt("sort", 1)
                    prefsEditor.commit()
                    sortMode = 1
                } else {
                    prefsEditor.putInt("sort", 0)
                    prefsEditor.commit()
                    sortMode = 0
                }
                finish()
                startActivity(intent)
            }
        } else {
            // Any item other than history and sort goes to the default handling, whose result
            // becomes the return value.
            startActivity(Intent(this@LivroActivity, HistoryActivity::class.java))
        }
        return handled
    }

    override fun onDestroy() {
        super.onDestroy()
        // The ad view exists only when ads are enabled, and each lifecycle call is forwarded to
        // it.
        if (adView != null) {
            adView!!.destroy()
        }
    }

    override fun onPause() {
        super.onPause()
        if (adView != null) {
            adView!!.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (adView != null) {
            adView!!.resume()
        }
    }

    private fun  requestAdOnce() {
        if (!adRequested) {
            adRequested = true
            requestAd()
        }
    }
    private fun requestAd() {
        try {
            if (adView != null) {
                // Unit id, adaptive size and request are set together just before loading, once
                // the frame has a measured width.
                adView!!.adUnitId = getString(R.string.banner_vazios)
                val adSize = computeAdSize()
                adView!!.setAdSize(adSize)
                val adRequest = AdRequest.Builder().build()
                adView!!.loadAd(adRequest)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Converts the frame width to dp for the adaptive banner; example: 1080 px at density 2.75
     * gives 392 dp. Before layout the frame width is 0, so the screen width is used instead, as
     * happens when instantiateItem calls this early.
     */
    private fun computeAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = findViewById<FrameLayout>(R.id.ad_frame).getWidth().toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    fun showBuyDialog() {
        // Positive button opens the subscription screen; negative button and cancel just dismiss
        // the dialog.
        AlertDialog.Builder(this@LivroActivity)
            .setMessage(getString(R.string.apobuydialogtext))
            .setTitle(getString(R.string.apobuydialogtitle))
            .setCancelable(true)
            .setPositiveButton(getString(R.string.nivbuydialogviewprice),
                {dialog, id -> openSubscription(this@LivroActivity, dialog, id)})
            .setNegativeButton(getString(R.string.cancel),
                {dialog, id -> ignoreDialog(dialog, id)})
            .show()
    }

    private fun ignoreDialog(dialog: DialogInterface, id: Int) {
    }

    private fun openSubscription(activity: LivroActivity, dialog: DialogInterface, id: Int) {
        val intent = Intent(activity, SubApostolicaActivity::class.java)
        activity.startActivity(intent)
    }

    /**
     * Removes only combining marks after NFD, so "Gênesis" becomes "Genesis" while letters outside
     * ASCII without marks, such as Cyrillic, are kept.
     */
    fun removeAccents(str: String): String {
        var nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD)
        val pattern =   "[\\p{InCombiningDiacriticalMarks}]".toRegex()
        return  nfdNormalizedString.replace(pattern, "")
    }

    /**
     * Returning false leaves submit to the search view's default behavior; filtering happens on
     * each text change.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        return false
    }
    /**
     * Filters on every change but updates the adapter only for non-empty text, so clearing the
     * field keeps the last filtered list until the search collapses.
     */
    override fun onQueryTextChange(newText: String ): Boolean {
        val filteredModelList = filterBooks(books, newText)
        if (newText!!.length >= 1) {
            adapter.updateList(filteredModelList)
        }
        return true
    }

    /**
     * Case- and accent-insensitive substring match on titles, e.g. "gen" matches "Gênesis"; the
     * book recycler is then scrolled to the top, and an exception returns only the matches
     * gathered so far.
     */
    private fun filterBooks(models: List<BookModel>, query: String): List<BookModel> {
        val lowerCaseQuery =removeAccents(query.lowercase())
        val filteredBooks = ArrayList<BookModel>()
        try {

            for (book in models) {
                val textLowerCase = book.title.lowercase()
                if (removeAccents(textLowerCase).contains(lowerCaseQuery)) {
                    filteredBooks.add(book)
                }
            }
            findViewById<RecyclerView>(R.id.hymn_recycler).scrollToPosition(0)

        } catch (e: Exception) {
        }
        return filteredBooks
    }
    inner class PageAdapter : PagerAdapter() {

        /**
         * Tab 0 lists books, tab 1 shows chapters and tab 2 shows verses.
         */
        override fun getCount(): Int = 3

        override fun getPageTitle(position: Int): CharSequence? {
            when (position) {
                0 -> return getString(R.string.livro)
                1 -> return getString(R.string.capitulo)
                2 -> return getString(R.string.versiculo)
            }
            return super.getPageTitle(position)
        }

        /**
         * Each page is keyed by its own root view, which instantiateItem returns.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean = `object` === view

        /**
         * POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so updated
         * counts, selection and grid mode reach all tabs.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }

        /**
         * All three tabs inflate the same layout, and the position decides which parts are shown
         * and which adapter fills the recycler.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {

                val view = layoutInflater.inflate(R.layout.livrolista, container, false)
            // Read again here because the floating button changes only the preference before
            // triggering a rebuild.
            gridOn =  prefs.getBoolean("gridon", false)
                if (gridOn) {
                    view.findViewById<FloatingActionButton>(R.id.back_to_top).setImageResource(R.drawable.ic_view_list_black_24dp)
                } else {
                    view.findViewById<FloatingActionButton>(R.id.back_to_top).setImageResource(R.drawable.ic_grid_on_black_24dp)
                }
            // Flips the stored grid mode, rebuilds all pages and returns to the book tab; the
            // gridOn field catches up on the next instantiation.
            view.findViewById<FloatingActionButton>(R.id.back_to_top).setOnClickListener(  {  view ->
                    if (gridOn) {
                        prefsEditor.putBoolean("gridon", false)
                        prefsEditor.commit()
                        findViewById<ViewPager>(R.id.main_pager).getAdapter()!!.notifyDataSetChanged()
                        findViewById<ViewPager>(R.id.main_pager).setCurrentItem(0)
                    } else {
                        prefsEditor.putBoolean("gridon", true)
                        prefsEditor.commit()
                        findViewById<ViewPager>(R.id.main_pager).getAdapter()!!.notifyDataSetChanged()
                        findViewById<ViewPager>(R.id.main_pager).setCurrentItem(0)
                    }
                 } )

            view.findViewById<FloatingActionButton>(R.id.back_to_top).bringToFront()
            if (!noAds) {
                // Keep the button above the banner
                val layoutParams = view.findViewById<FloatingActionButton>(R.id.back_to_top).layoutParams as RelativeLayout.LayoutParams
                // Raises the button by the banner height plus 67 px so the banner does not cover
                // it.
                layoutParams.setMargins(0, 0, 0, computeAdSize().getHeightInPixels(this@LivroActivity) + 67)
                view.findViewById<FloatingActionButton>(R.id.back_to_top).layoutParams = layoutParams
            }
            container.addView(view)
            if (position == 0) {
                view.findViewById<FloatingActionButton>(R.id.back_to_top).show()
                view.findViewById<Button>(R.id.livro_button).setVisibility(View.GONE)
                view.findViewById<RecyclerView>(R.id.hymn_recycler).setHasFixedSize(true)
                view.findViewById<RecyclerView>(R.id.hymn_recycler).setItemAnimator(DefaultItemAnimator())
                gridOn = prefs.getBoolean("gridon", false)
                if (!gridOn) {
                    val layoutManager = LinearLayoutManager(mContext)
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
                    // This local position shadows the page position inside the block: it becomes
                    // the current book's row, translated through livrosi in alphabetical mode, and
                    // is used for the initial scroll and the selected flag.
                    var position = ResourceUtils.getBookIndex(bookId)
                    if (sortMode == 1) {
                        position = Arrays.asList(*livrosi).indexOf(position)
                    }
                    layoutManager.scrollToPositionWithOffset(position, 0)
                    view.findViewById<RecyclerView>(R.id.hymn_recycler).setLayoutManager(layoutManager)
                    books = ArrayList<BookModel>()
                    for (i in 0..livros.size -1 ) {
                        var colorText = ContextCompat.getColor(this@LivroActivity, R.color.biblia_texto)
                        // In canonical order, rows from index 39 onward get the icon color; in
                        // alphabetical mode every row keeps the text color.
                        if ((sortMode != 1)&&(i >= 39) )
                            {colorText = ContextCompat.getColor(this@LivroActivity, R.color.icon_colors)}
                        val book = BookModel()
                        book.title = livros[i]
                        // Progress is read per canonical book code; example: 25 read of 50 gives
                        // "50%" and "25/50", and integer division turns 1 of 3 into "33%".
                        val readChapters = prefs.getInt("readtotal_"  + ResourceUtils.bookCodeFromNumber(livrosi[i])  , 0)
                        val totalChapters = ResourceUtils.getChapterCount(ResourceUtils.bookCodeFromNumber(livrosi[i]))
                        val percent = (readChapters * 100) / totalChapters
                        book.id = (i + 20).toByte()
                        book.percentText = percent.toString() + "%"
                        book.progressText = readChapters.toString() + "/" + totalChapters.toString()
                        book.selected = position == i
                        // The default label is the first two characters of the name without
                        // spaces, e.g. "1 Reis" gives "1R"; for "pt" and "en" versions it is
                        // replaced by the abbreviation at the canonical index.
                        var txt = livros[i].replace(" ", "").substring(0,2)
                        val isPt  = ResourceUtils.checkLingua(linguaBan, "pt")
                        if (isPt) {txt = livrosabre[livrosi[i]]}
                        val isEn  = ResourceUtils.checkLingua(linguaBan, "en")
                        if (isEn) {txt =livrosabre[livrosi[i]]}
                        book.bookItem = BookItem(txt, colorText)
                        book.bookIndex =  ResourceUtils.bookCodeFromNumber(livrosi[i])
                        books.add(book)
                    }
                    // The click callback receives the tapped view, and selectBook reads the book
                    // code from that view's tag.
                    adapter = BookListAdapter(books) {
                            v, position -> selectBook(this@LivroActivity, v, position)
                    }
                    try {
                        view.findViewById<RecyclerView>(R.id.hymn_recycler).setAdapter(adapter)
                    } catch (e: Exception) {
                    }
                } else {
                    // Grid mode shows only the labels; a tap reports the shown position, which
                    // selectBookFromGrid maps through livrosi.
                    val items = arrayOfNulls<String>(livros.size)
                    for (i in 0..livros.size - 1) {
                        var txt = livros[i].replace(" ", "").substring(0,2)
                        val isPt = ResourceUtils.checkLingua(linguaBan, "pt")
                        if (isPt) { txt = livrosabre[livrosi[i]] }
                        val isEn = ResourceUtils.checkLingua(linguaBan, "en")
                        if (isEn) { txt = livrosabre[livrosi[i]] }
                        items[i] = txt
                    }
                    val itemModels = Arrays.asList(*items)
                    view.findViewById<RecyclerView>(R.id.hymn_recycler).setLayoutManager(GridLayoutManager(mContext, gridColumns))
                    gadapter = GridAdapter( itemModels, modo)
                    { v, position -> selectBookFromGrid(this@LivroActivity, v, position) }
                    try {
                        view.findViewById<RecyclerView>(R.id.hymn_recycler).setAdapter(gadapter)
                    } catch (e: Exception) {
                    }
                }
            }
            // The chapter tab's button opens an introduction for bookId, with the target screen
            // chosen by the version language.
            if (position == 1) {
                try {
                    view.findViewById<RecyclerView>(R.id.hymn_recycler).setHasFixedSize(true)
                    view.findViewById<RecyclerView>(R.id.hymn_recycler).setItemAnimator(DefaultItemAnimator())
                    view.findViewById<FloatingActionButton>(R.id.back_to_top).hide()
                    val isApo = ResourceUtils.checkLingua(linguaBan, "apostolica")
                    if (isApo) {
                        view.findViewById<Button>(R.id.livro_button).setVisibility(View.VISIBLE)
                        view.findViewById<Button>(R.id.livro_button).setOnClickListener({ view ->
                            val compraApostolica = prefs.getBoolean("compra_apostolica", false)
                            // For this version, access depends on the book and the
                            // "compra_apostolica" purchase flag; without access the buy dialog is
                            // shown instead.
                            if (ResourceUtils.hasAccess(bookId, compraApostolica)) {
                                val intent = Intent(this@LivroActivity, IntroCapituloAPOActivity::class.java)
                                intent.putExtra("livro", bookId)
                                this@LivroActivity.startActivity(intent)
                            } else {
                                showBuyDialog()
                            }
                        })
                    } else {
                        val isMsg = ResourceUtils.checkLingua(linguaBan, "msgpt")
                        if (isMsg) {
                            view.findViewById<Button>(R.id.livro_button).setVisibility(View.VISIBLE)
                            view.findViewById<Button>(R.id.livro_button).setOnClickListener({ view ->
                                val intent = Intent(this@LivroActivity, IntroducaoMsgActivity::class.java)
                                intent.putExtra("livro", bookId)
                                this@LivroActivity.startActivity(intent)
                            })
                        }else{
                            view.findViewById<Button>(R.id.livro_button).setVisibility(View.VISIBLE)
                            view.findViewById<Button>(R.id.livro_button).setOnClickListener({ view ->
                                val intent = Intent(this@LivroActivity, IntroducaoGeralActivity::class.java)
                                intent.putExtra("livro", bookId)
                                this@LivroActivity.startActivity(intent)
                            })

                        }
                    }
                    // Modes 1 and 15 get white button text and every other mode black, matching
                    // the tab title rule in onCreate.
                    if ((modo == 1) || (modo == 15) ) {
                        view.findViewById<Button>(R.id.livro_button).setTextColor(Color.WHITE)
                    } else {
                        view.findViewById<Button>(R.id.livro_button).setTextColor(Color.BLACK)
                    }
                    view.findViewById<Button>(R.id.livro_button).setAllCaps(false)
                    view.findViewById<RecyclerView>(R.id.hymn_recycler).setLayoutManager(GridLayoutManager(mContext, gridColumns))
                    // The chapter grid gets chapterCount cells and the book code; the verse tab
                    // below passes false and an empty code with verseCount.
                    nadapter = ChapterAdapter(chapterCount, modo, true, mContext, bookId)
                    { v, position -> selectChapter(this@LivroActivity, v, position) }
                    view.findViewById<RecyclerView>(R.id.hymn_recycler).setAdapter(nadapter)
                } catch (e: Exception) {
                }
            }
            // The verse tab sizes itself from verseCount, which the chapter and book selections
            // set before rebuilding the pages.
            if (position == 2) {
                try {
                    view.findViewById<RecyclerView>(R.id.hymn_recycler).setHasFixedSize(true)
                    view.findViewById<RecyclerView>(R.id.hymn_recycler).setItemAnimator(DefaultItemAnimator())
                    view.findViewById<FloatingActionButton>(R.id.back_to_top).hide()
                    view.findViewById<Button>(R.id.livro_button).setVisibility(View.GONE)
                    view.findViewById<RecyclerView>(R.id.hymn_recycler).setLayoutManager(GridLayoutManager(this@LivroActivity, gridColumns))
                    nadapter = ChapterAdapter(verseCount, modo, false, mContext, "")
                    { v, position -> selectVerse(this@LivroActivity, v, position) }
                    view.findViewById<RecyclerView>(R.id.hymn_recycler).setAdapter(nadapter)
                } catch (e: Exception) {
                }
            }

            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Removes the root view that instantiateItem added, so rebuilt pages do not stack up.
            container.removeView(`object` as View)
        }

        /**
         * Switches to the tapped book: counts its chapters, resets chapter and verse to 1 in
         * memory and in preferences, rebuilds the tabs and moves to the chapter tab; any failure
         * is ignored and nothing changes on screen.
         */
        private fun selectBook(activity: LivroActivity,view: View , position: Int) {
            try {

                bookId = view.tag.toString()
                val db = myDbHelper!!.writableDatabase
                val cursor = db.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"), "livro = ? group by capitulo", arrayOf(bookId.toString()), null, null, null)
                chapterCount = cursor.getCount()
                cursor.close()
                // The verse tab follows the new book's chapter 1, which is stored below.
                startAtChapterOne(db)

                prefsEditor.putString("livro", bookId)
                prefsEditor.putInt("cap", 1)
                prefsEditor.putInt("ver", 1)
                prefsEditor.commit()
                findViewById<ViewPager>(R.id.main_pager).getAdapter()!!.notifyDataSetChanged()
                findViewById<ViewPager>(R.id.main_pager).setCurrentItem(1)
            } catch (e: Exception) {
            }
        }
        /**
         * Same flow as selectBook, but the book comes from the shown grid position; example: in
         * alphabetical mode, position 0 maps to livrosi[0], the canonical index of the first
         * sorted name.
         */
        private fun selectBookFromGrid(activity: LivroActivity,view: View , position: Int) {
            try {
                val index = livrosi[position]
                bookId = ResourceUtils.bookCodeFromNumber(index)
                val db = myDbHelper!!.writableDatabase
                val cursor = db.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"), "livro = ? group by capitulo", arrayOf(bookId.toString()), null, null, null)
                chapterCount = cursor.getCount()
                cursor.close()
                startAtChapterOne(db)
                prefsEditor.putString("livro", bookId)
                prefsEditor.putInt("cap", 1)
                prefsEditor.putInt("ver", 1)
                prefsEditor.commit()
                findViewById<ViewPager>(R.id.main_pager).getAdapter()!!.notifyDataSetChanged()
                findViewById<ViewPager>(R.id.main_pager).setCurrentItem(1)
            } catch (e: Exception) {
            }
        }
        /** The verse tab of a newly picked book: its chapter 1 and that chapter's verse count. */
        private fun startAtChapterOne(db: SQLiteDatabase) {
            chapter = 1
            // use closes the cursor after the count is read.
            verseCount = db.query("bible", arrayOf("versiculo"), "livro = ? and capitulo = ? group by versiculo", arrayOf(bookId.toString(), "1"), null, null, null).use { it.count }
        }

        /**
         * Positions are 0-based, so tapping the third cell selects chapter 3; the verse is reset
         * to 1 and the pager moves to the verse tab. No try block, so query errors propagate.
         */
        private fun selectChapter(activity: LivroActivity,view: View , position: Int) {
            val db = myDbHelper!!.writableDatabase
            chapter = position + 1
            val cursor = db.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"), "livro = ? and capitulo = ? group by versiculo", arrayOf(bookId.toString(), chapter.toString()), null, null, null)
            verseCount = cursor.count
            cursor.close()

            prefsEditor.putInt("cap", chapter)
            prefsEditor.putInt("ver", 1)
            prefsEditor.commit()
            findViewById<ViewPager>(R.id.main_pager).getAdapter()!!.notifyDataSetChanged()
            findViewById<ViewPager>(R.id.main_pager).setCurrentItem(2)
        }

        /**
         * Logs a "verses" analytics event whose item_id joins book, chapter and verse, e.g.
         * "01O_3_5", stores the verse, and then opens the drawer activity when "escolheumenu" is 1
         * (the default) and the plain main activity otherwise.
         */
        private fun selectVerse(activity: LivroActivity, view: View, position: Int) {
            try {
                verse = position + 1
                val bundle = Bundle()
                bundle.putString("item_id",  bookId + "_" + chapter + "_"+ verse)
                bundle.putString("versionsid",  linguaBan)
                analytics!!.logEvent("verses", bundle)


                prefsEditor.putInt("ver", verse)
                prefsEditor.commit()

                val  escolheUmMenu = prefs.getInt("escolheumenu", 1)

                val intent = Intent(activity, YourAppMainActivity::class.java)
                val intentDrawer = Intent(activity, YourAppMainActivityDrawer::class.java)
                activity.startActivity(if (escolheUmMenu ==1) {intentDrawer} else {intent })
            } catch (e: Exception) {
            }
        }
    }
}

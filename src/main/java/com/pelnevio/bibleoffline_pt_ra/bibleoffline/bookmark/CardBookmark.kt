/*
 * Shows the user's saved bookmarks, or the verses tagged with one color marker, as a list of verse
 * cards, with an optional adaptive banner ad below. All state lives in the "Options" shared
 * preferences. onCreate reads the theme, the marker names, the custom colors and the saved spinner
 * position "posicao", then loadCurrentList turns the matching "bookmark_" or "cores_" keys into
 * BookmarkItem rows whose texts come from SQL queries in queryVerseTexts. Choosing another spinner
 * entry or deleting data writes the preferences and calls recreate(), so every change of view goes
 * through a full rebuild in onCreate rather than an in-place adapter update.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark

import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.SQLException
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.Spinner

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.database.BibleDatabaseHelper

import com.pelnevio.bibleoffline_pt_ra.android.resources.ColorMarker
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookmarkItem
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.android.resources.VerseAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter.MarkerSelectionListener
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter.MarkerSpinnerAdapter
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

import java.io.IOException
import java.util.Arrays

class CardBookmark : AppCompatActivity(), MarkerSelectionListener {
    private val colorLimit = 8
    private val bookmarkLimit = 150

    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mRecyclerViewItems: MutableList<Any>
    private var adapter: VerseAdapter? = null

    private lateinit var adView: AdView
    private var adsRemoved: Boolean = false
    private var adLoaded: Boolean = false

    private var dbHelper: BibleDatabaseHelper? = null
    private var mode: Int = 0
    /**
     * Parallel arrays that each load method refills; index i of every array describes the i-th
     * item after sorting.
     */
    private var livros: Array<String?>? = null
    private var bookNames: Array<String>? = null
    private var results: Array<String?>? = null
    private var sortedKeys: Array<String?>? = null
    private var chapters: Array<Int?>? = null
    private var verses: Array<Int?>? = null

    private val prefsName: String = "Options"
    /**
     * Position saved when this instance was created. onSpinnerItemSelected compares against it, so
     * selecting the entry that is already shown does not trigger another recreate(); this includes
     * the setSelection call in onCreateOptionsMenu.
     */
    private var selectedPosition: Int? = null
    private val tag: String = "MyActivity"
    private var darkTheme: Boolean? = null
    private var cursor: Cursor? = null
    private val bookmarkFragmentTag = "BOOKMARK_FRAGMENT"
    private var prefs: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var container: ViewGroup? = null

    private var spinner: Spinner? = null

    private var bibleVersion: String? = null

    private var markerYellow: String? = null
    private var markerRed: String? = null
    private var markerGreen: String? = null
    private var markerBlue: String? = null
    private var markerOrange: String? = null
    private var markerPink: String? = null
    private var markerPurple: String? = null

    var customColors: MutableSet<String>? = null

    lateinit var coresCustomArray: List<String>

    /**
     * Spinner entries in a fixed order that loadCurrentList and the saved "posicao" index into: 0
     * is plain bookmarks, 1 to 7 are the built-in colors, then one entry per parseable custom
     * color. Only custom entries carry a non-empty colorCode, which is the hex string without '#'.
     */
    val markers: ArrayList<ColorMarker> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        backupManager = BackupManager(this)

        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE)

        bibleVersion = prefs?.getString("versaob", getString(R.string.versaob))

        editor = prefs?.edit()

        darkTheme = true

        bookNames = ResourceUtils.langlivros(bibleVersion, this)

        mode = prefs?.getInt("modo", 0) ?: 0
        // Get the saved parameters to show the initialize the configurations of the app
        adsRemoved = prefs?.getBoolean("compra_noads", false) ?: false
        selectedPosition = prefs?.getInt("posicao", 0)

        // setTheme has to run before setContentView for the theme to apply to the inflated layout;
        // mode 0 keeps the activity's default theme.
        if (mode >= 1) {
            setTheme(ResourceUtils.themeForMode(mode, true))
        }

        setContentView(R.layout.cardbookmarkfragment)

        // Set up the action bar.
        setTitle("")

        markerYellow = prefs?.getString("MarkerAmarelo", getString(R.string.amarelo))
        markerRed = prefs?.getString("MarkerVermelho", getString(R.string.vermelho))
        markerGreen = prefs?.getString("MarkerVerde", getString(R.string.verde))
        markerBlue = prefs?.getString("MarkerAzul", getString(R.string.azul))
        markerOrange = prefs?.getString("MarkerLaranja", getString(R.string.laranja))
        markerPink = prefs?.getString("MarkerRosa", getString(R.string.rosa))
        markerPurple = prefs?.getString("MarkerRoxo", getString(R.string.roxo))

        // The order of these eight entries must match positions 0 to 7 in loadCurrentList and the
        // built-in keys accepted by getMarkerColor and getMarkerLabel.
        markers.add(ColorMarker(getString(R.string.bookmark), resources.getColor(R.color.anotacoes_bible_offline_transparent), ""))
        markers.add(ColorMarker(markerYellow, resources.getColor(R.color.anotacoes_bible_offline_amarelo), ""))
        markers.add(ColorMarker(markerRed, resources.getColor(R.color.anotacoes_bible_offline_vermelho), ""))
        markers.add(ColorMarker(markerGreen, resources.getColor(R.color.anotacoes_bible_offline_verde), ""))
        markers.add(ColorMarker(markerBlue, resources.getColor(R.color.anotacoes_bible_offline_azul), ""))
        markers.add(ColorMarker(markerOrange, resources.getColor(R.color.anotacoes_bible_offline_laranja), ""))
        markers.add(ColorMarker(markerPink, resources.getColor(R.color.anotacoes_bible_offline_rosa), ""))
        markers.add(ColorMarker(markerPurple, resources.getColor(R.color.anotacoes_bible_offline_roxo), ""))

        // Each custom color is stored as a hex string in the "coresCustom" set, with its display
        // name under "namemarker_" plus that hex. A value that Color.parseColor rejects is dropped
        // without a spinner entry, so any later custom entries move up one position.
        customColors = prefs!!.getStringSet("coresCustom", HashSet<String>())
        coresCustomArray = customColors!!.toList()
        println("Tavin - cores - $coresCustomArray")
        for (i in 0.. coresCustomArray.size - 1) {
            val name = prefs!!.getString("namemarker_"+coresCustomArray[i], "Marcador Teste")
            try {
                markers.add(ColorMarker(name, Color.parseColor("#" + coresCustomArray[i]), coresCustomArray[i]))
            } catch (e: Exception){

            }
        }

        val rv = findViewById<RecyclerView>(R.id.recycler_view)
        mRecyclerView = rv
        rv.setHasFixedSize(true)

        val llm = LinearLayoutManager(this)
        rv.layoutManager = llm

        // The list must be filled before the adapter is built, because both load methods assign a
        // new list object to mRecyclerViewItems. Calling them after this point would not change
        // what the adapter shows.
        mRecyclerViewItems = mutableListOf()
        loadCurrentList()
        adapter = VerseAdapter(this, mRecyclerViewItems, container)
        rv.adapter = adapter

        // When ads are removed, adView is never initialized, which is why onPause, onResume and
        // onDestroy check isInitialized first.
        if (!adsRemoved){
            adView = AdView(this)

            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    val adContainer: FrameLayout = findViewById(R.id.adViewContainer)
                    adContainer.setBackgroundColor(Color.BLACK)
                }
            }

            val adContainer: FrameLayout = findViewById(R.id.adViewContainer)
            adContainer.addView(adView)
            // The global layout listener fires on every layout pass. The adLoaded flag in
            // loadAdOnLayout lets only the first pass request an ad, and by then the container has
            // a measured width for computeAdSize.
            findViewById<FrameLayout>(R.id.adViewContainer).viewTreeObserver.addOnGlobalLayoutListener {
                loadAdOnLayout(this)
            }

        }
    }

    /**
     * The flag is set before the request, so a layout pass triggered while the ad loads cannot
     * start a second request.
     */
    private fun loadAdOnLayout(bookmark: CardBookmark) {
        if (!bookmark.adLoaded) {
            bookmark.adLoaded = true
            bookmark.loadAdRequest()
        }
    }

    private fun showDeleteAllDialog() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.deleteall))
            .setMessage(getString(R.string.deletebook))
            .setPositiveButton(android.R.string.yes) { _, _ ->
                deleteAllBookmarks()
            }
            .setNegativeButton(android.R.string.no) { _, _ ->
                ignoreDeleteAllClick()
            }
            .show()
    }

    private fun showRemoveMarkerDialog() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.remove_color_marker))
            .setMessage(getString(R.string.remove_color_marker_dialog))
            .setPositiveButton(android.R.string.yes) { _, _ ->
                removeMarkerData()
            }
            .setNegativeButton(android.R.string.no) { _, _ ->
                ignoreRemoveMarkerClick()
            }
            .show()
    }

    private fun ignoreDeleteAllClick() {
        // No-op
    }

    private fun ignoreRemoveMarkerClick() {
        // No-op
    }

    /**
     * Removes every plain bookmark and every color mark but keeps the custom color definitions and
     * their names. commit() writes synchronously, so the keys are gone before recreate() rebuilds
     * the list from preferences; dataChanged() asks the Android backup service to back up the
     * preferences again.
     */
    private fun deleteAllBookmarks() {
        for ((key, _) in prefs!!.all) {
            if (key.startsWith("bookmark_") || key.startsWith("cores_")) {
                editor!!.remove(key)
            }
        }
        editor!!.commit()
        backupManager!!.dataChanged()
        recreate()
    }

    /**
     * Deletes the currently selected custom marker: every "cores_" entry whose stored value equals
     * its hex code, the code in "coresCustom" and its "namemarker_" name. It then resets "posicao"
     * to 0, so the rebuilt activity opens on plain bookmarks. The menu item that leads here is
     * visible only when the selected marker has a non-empty colorCode, so nameColor is a custom
     * hex code.
     */
    private fun removeMarkerData() {
        val selectedPosition = prefs?.getInt("posicao", 0) ?: 0
        val nameColor = (markers[selectedPosition].colorCode) ?: ""
        for ((key, _) in prefs!!.all) {
            if (key.startsWith("cores_")) {
                val value = (prefs?.getString(key, "error")) ?: "error"
                if (value.contentEquals(nameColor)) {
                    editor?.remove(key)
                }
            }
        }
        customColors = prefs?.getStringSet("coresCustom", HashSet<String>())
        customColors?.remove(nameColor)
        editor?.putStringSet("coresCustom",customColors)
        editor?.remove("namemarker_"+nameColor)
        editor?.putInt("posicao", 0)
        editor?.commit()
        backupManager?.dataChanged()
        recreate()
    }

    /**
     * The home arrow acts as back. Both erase items only open a confirmation dialog and then fall
     * through to return true, marking the event as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.erasebookmark -> {
                showDeleteAllDialog()
            }
            R.id.erasemarker -> {
                showRemoveMarkerDialog()
            }
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_bookmark, menu)

        // The spinner sits in the action view of the select_bookmark item. Its adapter receives
        // the same markers list, so spinner positions equal indices into markers.
        val menuItem = menu!!.findItem(R.id.select_bookmark)
        val spinnerView =
            (MenuItemCompat.getActionView(menuItem)).findViewById<Spinner>(R.id.bookmark_mode_spinner)
        spinner = spinnerView
        val adapter = MarkerSpinnerAdapter(
            this,
            R.layout.anotacoes_new_spinner,
            R.id.txt,
            markers,
            this,
            mode,
            true
        )
        spinner!!.adapter = adapter

        val selectedPosition = prefs!!.getInt("posicao", 0)
        spinner!!.setSelection(selectedPosition)

        // Example: with posicao 3, a built-in color with an empty colorCode, the remove-marker
        // item is hidden; with posicao 8, the first custom color, it is shown.
        menu.findItem(R.id.erasemarker).setVisible(markers[selectedPosition].colorCode != "")

        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::adView.isInitialized) {
            adView.destroy()
        }
    }

    /** Called when leaving the activity. */
    override fun onPause() {
        super.onPause()
        if (::adView.isInitialized) {
            adView.pause()
        }
    }

    /** Called when returning to the activity. */
    override fun onResume() {
        super.onResume()
        if (::adView.isInitialized) {
            adView.resume()
        }

    }

    /**
     * Unit id and size are set just before loadAd, and this runs once, from loadAdOnLayout.
     */
    private fun loadAdRequest() {
        adView.adUnitId = (getString(R.string.banner_vazios))
        adView.adSize = (computeAdSize())
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Converts the container width from pixels to dp for an anchored adaptive banner. Example: a
     * 1080 px container at density 2.75 gives 1080 / 2.75 = 392 dp. A width of 0 means the
     * container has not been laid out yet, so the full screen width in pixels is used instead.
     */
    private fun computeAdSize(): AdSize {
        val display: Display = windowManager.getDefaultDisplay()
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density
        val adContainer: FrameLayout = findViewById(R.id.adViewContainer)
        val adWidth = ((adContainer.width.takeIf { w -> w != 0 }?.toFloat()) ?: outMetrics.widthPixels.toFloat())
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (adWidth / density).toInt())
    }

    /**
     * Positions 1 to 7 map to the built-in color keys in the same order as the markers list.
     * Higher positions use the custom entry's hex code, which must therefore still exist in
     * markers.
     */
    private fun loadCurrentList() {
        val pos = prefs?.getInt("posicao", 0) ?: 0
        when (pos) {
            0 -> loadBookmarks()
            1 -> loadMarkersByColor("amarelo")
            2 -> loadMarkersByColor("vermelho")
            3 -> loadMarkersByColor("verde")
            4 -> loadMarkersByColor("azul")
            5 -> loadMarkersByColor("laranja")
            6 -> loadMarkersByColor("rosa")
            7 -> loadMarkersByColor("roxo")
            else -> loadMarkersByColor(markers[pos].colorCode)
        }
    }

    /**
     * Stores the new position and rebuilds the activity, which reloads the list for that marker in
     * onCreate. A back key press, down then up, is dispatched to the spinner's root view before
     * recreate().
     */
    override fun onSpinnerItemSelected(parent: AdapterView<*>, itemView: View, position: Int, id: Long) {
        println("Tavin - cliquei - $position - $selectedPosition")
        if (selectedPosition == null || selectedPosition != position) {
            editor!!.putInt("posicao", position)
            editor!!.commit()

            parent.rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            parent.rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            recreate()
        }
    }

    /**
     * Maps a stored marker value to a color. The seven built-in keys give their resource colors
     * and anything else is read as a hex code; for example "FF8800" becomes
     * Color.parseColor("#FF8800"). A value that is not a valid hex color, such as the "error"
     * default used by callers, makes parseColor throw IllegalArgumentException.
     */
    fun getMarkerColor(TipoCor: String) : Int {
        val colorTransparent = resources.getColor(R.color.anotacoes_bible_offline_transparent)
        return when {
            TipoCor.contentEquals("amarelo") -> {
                resources.getColor(R.color.anotacoes_bible_offline_amarelo)
            }
            TipoCor.contentEquals("azul") -> {
                resources.getColor(R.color.anotacoes_bible_offline_azul)
            }
            TipoCor.contentEquals("verde") -> {
                resources.getColor(R.color.anotacoes_bible_offline_verde)
            }
            TipoCor.contentEquals("vermelho") -> {
                resources.getColor(R.color.anotacoes_bible_offline_vermelho)
            }
            TipoCor.contentEquals("laranja") -> {
                resources.getColor(R.color.anotacoes_bible_offline_laranja)
            }
            TipoCor.contentEquals("rosa") -> {
                resources.getColor(R.color.anotacoes_bible_offline_rosa)
            }
            TipoCor.contentEquals("roxo") -> {
                resources.getColor(R.color.anotacoes_bible_offline_roxo)
            }
            else -> {
                Color.parseColor("#" + TipoCor)
            }
        }
    }

    /**
     * Returns the user-editable name of a built-in marker as read in onCreate. For a custom hex
     * code it returns the name saved under "namemarker_" plus the code, falling back to the
     * bookmark string when no name is stored.
     */
    fun getMarkerLabel(TipoCor: String) : String? {
        getString(R.string.bookmark)
        return when {
            TipoCor.contentEquals("amarelo") -> {
                markerYellow
            }
            TipoCor.contentEquals("azul") -> {
                markerBlue
            }
            TipoCor.contentEquals("verde") -> {
                markerGreen
            }
            TipoCor.contentEquals("vermelho") -> {
                markerRed
            }
            TipoCor.contentEquals("laranja") -> {
                markerOrange
            }
            TipoCor.contentEquals("rosa") -> {
                markerPink
            }
            TipoCor.contentEquals("roxo") -> {
                markerPurple
            }
            else -> {
                prefs?.getString("namemarker_" + TipoCor, getString(R.string.bookmark)) ?: getString(R.string.bookmark)
            }
        }
    }

    /**
     * Arrays.copyOf pads the result with nulls up to the combined length, and arraycopy then fills
     * that tail from second; a first array of 900 and a second of 100 give 1000 entries.
     */
    fun <T> concatArrays(first: Array<T>, second: Array<T>): Array<T> {
        val result = Arrays.copyOf(first, first.size + second.size)
        System.arraycopy(second, 0, result, first.size, second.size)
        return result
    }

    /**
     * Builds the plain-bookmark list. Keys have the form "bookmark_<book>_<chapter>_<verse>", with
     * the verse part optionally followed by "-" and more text. The keys are counted, normalized,
     * sorted by book, chapter and verse, and the texts are fetched in one or two queries that are
     * paired back to the sorted keys by position.
     */
    fun loadBookmarks() {

        mRecyclerViewItems = ArrayList()
        var len = 0
        for ((key, _) in prefs!!.all) {
            if (key.startsWith("bookmark_")) {
                len++
            }
        }

        // With no bookmarks, a single placeholder item with the resultado1 text is shown. It
        // points at the last reading position ("livro", "cap", "ver"), whose defaults are book
        // "01O", chapter 1 and verse 1.
        if (len == 0) {
            results = arrayOfNulls(1)
            livros = arrayOfNulls(1)
            chapters = arrayOfNulls(1)
            verses = arrayOfNulls(1)

            livros!![0] = ResourceUtils.getBookIndex(prefs!!.getString("livro", "01O")).toString()
            chapters!![0] = prefs!!.getInt("cap", 1)
            verses!![0] = prefs!!.getInt("ver", 1)
            results!![0] = getString(R.string.resultado1)

            mRecyclerViewItems.add(
                BookmarkItem(
                    "",
                    results!![0],
                    "",
                    livros!![0]!!.toInt(),
                    chapters!![0],
                    verses!![0],
                    resources.getColor(R.color.fui_transparent),
                    "bookmark"
                )
            )
        } else {
            Log.v("bookmark2", "Tavin $len")
            sortedKeys = arrayOfNulls(len)

            // Each number is zero-padded to three digits so that a plain string sort gives numeric
            // order. For example, "bookmark_2_10_5" becomes "bookmark_002_010_005" and sorts
            // before "bookmark_010_001_001", while unpadded "bookmark_10..." would sort before
            // "bookmark_2...".
            var i = 0
            for ((chave, _) in prefs!!.all) {
                if (chave.startsWith("bookmark_")) {
                    val livroString = chave.split("_").toTypedArray()
                    try {
                        Log.v("Bookmark: ", chave)
                        val livroStringLength1 = String.format("%03d", livroString[1].toInt())
                        val livroStringLength2 = String.format("%03d", livroString[2].toInt())
                        // Only the text before "-" counts as the verse, so "5-7" becomes "005". A
                        // verse part that is not a number falls back to "001".
                        val livroStringLength3 = try {
                            String.format("%03d", livroString[3].toString().split("-").toTypedArray()[0].toInt())
                        } catch (e: Exception) {
                            "001"
                        }
                        sortedKeys!![i] =
                            "bookmark_$livroStringLength1" + "_" + livroStringLength2 + "_" + livroStringLength3
                        i++
                    } catch (e: Exception) {
                        continue
                    }
                }
            }
            sortedKeys!!.sort()

            results = arrayOfNulls(len)
            livros = arrayOfNulls(len)
            chapters = arrayOfNulls(len)
            verses = arrayOfNulls(len)
            val colors = IntArray(len)
            val namesMarkers = arrayOfNulls<String>(len)
            val colorsName = arrayOfNulls<String>(len)
            val locations = arrayOfNulls<String>(len)

            var query = ""
            var queryOther = ""

            for (x in 0 until len) {
                try {
                    val bookmarkString = sortedKeys!![x]!!.split("_").toTypedArray()

                    // toInt removes the padding again ("010" becomes 10), and sortedKeys is
                    // rewritten to the unpadded form, which is the form the keys are saved in.
                    livros!![x] = bookmarkString[1].toInt().toString()
                    chapters!![x] = bookmarkString[2].toInt()
                    verses!![x] = bookmarkString[3].toInt()

                    sortedKeys!![x] = "bookmark_" + livros!![x] + "_" + chapters!![x] + "_" + verses!![x]

                    colors[x] = resources.getColor(R.color.fui_transparent)
                    namesMarkers[x] = getString(R.string.bookmark)
                    colorsName[x] = "bookmark"

                    // Entries 0 to 899 go into query and the rest into queryOther, which is
                    // queried separately. Example: with 1000 bookmarks, query holds 900 clauses
                    // and queryOther holds the remaining 100.
                    if (x < 900) {
                        query = when {
                            // Each clause is prepended, so the clauses appear in reverse order.
                            // This does not affect the result because queryVerseTexts orders rows
                            // by livro, capitulo and versiculo; book numbers are turned into the
                            // database's book codes first.
                            x == 0 -> " ( livro = '" + ResourceUtils.bookCodeFromNumber(livros!![x]!!.toInt()) + "' and capitulo = '" + chapters!![x] + "' and versiculo = '" + verses!![x] + "') "
                            else -> " ( livro = '" + ResourceUtils.bookCodeFromNumber(livros!![x]!!.toInt()) + "' and capitulo = '" + chapters!![x] + "' and versiculo = '" + verses!![x] + "') OR $query"
                        }
                        // The location label, such as "<book name> 3:16", uses bookNames indexed
                        // by the numeric book number.
                        locations[x] = bookNames!![livros!![x]!!.toInt()].toString() + " " + chapters!![x].toString() + ":" + verses!![x]
                    } else {
                        queryOther = when {
                            x == 900 -> " ( livro = '" + ResourceUtils.bookCodeFromNumber(livros!![x]!!.toInt()) + "' and capitulo = '" + chapters!![x] + "' and versiculo = '" + verses!![x] + "') "
                            else -> " ( livro = '" + ResourceUtils.bookCodeFromNumber(livros!![x]!!.toInt()) + "' and capitulo = '" + chapters!![x] + "' and versiculo = '" + verses!![x] + "') OR $queryOther"
                        }
                        locations[x] = bookNames!![livros!![x]!!.toInt()].toString() + " " + chapters!![x].toString() + ":" + verses!![x]
                    }
                } catch (e: Exception) {
                    continue
                }
            }

            // Texts are matched to items by index only. The pairing relies on each clause matching
            // exactly one row and on the database order of livro, capitulo and versiculo following
            // the numeric sort above; with more than 900 entries, the second batch's texts start
            // at index 900.
            results = if (len > 900) {
                val diff = len - 900
                concatArrays(queryVerseTexts(query, 900), queryVerseTexts(queryOther, diff))
            } else {
                queryVerseTexts(query, len)
            }

            // Items are added in sorted order, with the transparent color and the bookmark label
            // shared by every entry.
            for (i in 0 until len) {
                mRecyclerViewItems.add(
                    BookmarkItem(
                        locations[i],
                        results!![i],
                        namesMarkers[i],
                        livros!![i]!!.toInt(),
                        chapters!![i],
                        verses!![i],
                        colors[i],
                        colorsName[i]
                    )
                )
            }
        }
    }

    /**
     * Builds the list for one marker. It counts "cores_<book>_<chapter>_<verse>" keys whose stored
     * value starts with pcolor, where the value is a built-in color key or a custom hex code.
     * There is no try/catch here, so every matching key must have three integer parts. The
     * sorting, query batching and positional pairing work as in loadBookmarks.
     */
    fun loadMarkersByColor(pcolor: String?) {

        mRecyclerViewItems = ArrayList()
        var len = 0
        for ((key, _) in prefs!!.all) {
            if (key.startsWith("cores_") && prefs!!.getString(key, "error")!!.startsWith(pcolor!!)) {
                len++
            }
        }

        // The placeholder mirrors loadBookmarks but uses the marker1 text and the "cores" type.
        if (len == 0) {
            results = arrayOfNulls(1)
            livros = arrayOfNulls(1)
            chapters = arrayOfNulls(1)
            verses = arrayOfNulls(1)

            livros!![0] = ResourceUtils.getBookIndex(prefs!!.getString("livro", "01O")).toString()
            chapters!![0] = prefs!!.getInt("cap", 1)
            verses!![0] = prefs!!.getInt("ver", 1)
            results!![0] = getString(R.string.marker1)

            mRecyclerViewItems.add(
                BookmarkItem(
                    "",
                    results!![0],
                    "",
                    livros!![0]!!.toInt(),
                    chapters!![0],
                    verses!![0],
                    resources.getColor(R.color.fui_transparent),
                    "cores"
                )
            )
        } else {
            Log.v("bookmark2", "Cores $len")
            sortedKeys = arrayOfNulls(len)

            var i = 0
            for ((chave, _) in prefs!!.all) {
                if (chave.startsWith("cores_") && prefs!!.getString(chave, "error")!!.startsWith(pcolor!!)) {
                    val livroString = chave.split("_").toTypedArray()

                    // The same three-digit padding as in loadBookmarks makes the string sort
                    // follow numeric book, chapter and verse order.
                    val livroStringLength1 = String.format("%03d", livroString[1].toInt())
                    val livroStringLength2 = String.format("%03d", livroString[2].toInt())
                    val livroStringLength3 = String.format("%03d", livroString[3].toInt())

                    sortedKeys!![i] = "cores_$livroStringLength1" + "_" + livroStringLength2 + "_" + livroStringLength3

                    Log.v("Bookmark: ", chave)
                    i++
                }
            }
            sortedKeys!!.sort()

            results = arrayOfNulls(len)
            livros = arrayOfNulls(len)
            chapters = arrayOfNulls(len)
            verses = arrayOfNulls(len)
            val colors = IntArray(len)
            val namesMarkers = arrayOfNulls<String>(len)
            val colorsName = arrayOfNulls<String>(len)
            val locations = arrayOfNulls<String>(len)

            var query = ""
            var queryOther = ""

            for (x in 0 until len) {
                val bookmarkString = sortedKeys!![x]!!.split("_").toTypedArray()

                livros!![x] = bookmarkString[1].toInt().toString()
                chapters!![x] = bookmarkString[2].toInt()
                verses!![x] = bookmarkString[3].toInt()

                sortedKeys!![x] = "cores_" + livros!![x] + "_" + chapters!![x] + "_" + verses!![x]

                // Each item's color and label come from its stored value, so one list can mix
                // entries whose values merely start with pcolor.
                colors[x] = getMarkerColor(prefs?.getString(sortedKeys!![x], "error") ?: "error")
                namesMarkers[x] = getMarkerLabel(prefs?.getString(sortedKeys!![x], "error") ?: "error")
                println("Tavin - cores - 1  - $pcolor")
                println("Tavin - cores - 2  - " + (prefs?.getString(sortedKeys!![x], "error") ?: "error"))
                println("Tavin - cores - 3  - " + namesMarkers[x])
                println("Tavin - cores - 4  - " + colors[x])

                colorsName[x] = "cores"

                // The same 900-entry split as in loadBookmarks: clauses from index 900 onward are
                // collected in queryOther.
                if (x < 900) {
                    query = when {
                        x == 0 -> " ( livro = '" + ResourceUtils.bookCodeFromNumber(livros!![x]!!.toInt()) + "' and capitulo = '" + chapters!![x] + "' and versiculo = '" + verses!![x] + "') "
                        else -> " ( livro = '" + ResourceUtils.bookCodeFromNumber(livros!![x]!!.toInt()) + "' and capitulo = '" + chapters!![x] + "' and versiculo = '" + verses!![x] + "') OR $query"
                    }
                    locations[x] = bookNames!![livros!![x]!!.toInt()].toString() + " " + chapters!![x].toString() + ":" + verses!![x]
                } else {
                    queryOther = when {
                        x == 900 -> " ( livro = '" + ResourceUtils.bookCodeFromNumber(livros!![x]!!.toInt()) + "' and capitulo = '" + chapters!![x] + "' and versiculo = '" + verses!![x] + "') "
                        else -> " ( livro = '" + ResourceUtils.bookCodeFromNumber(livros!![x]!!.toInt()) + "' and capitulo = '" + chapters!![x] + "' and versiculo = '" + verses!![x] + "') OR $queryOther"
                    }
                    locations[x] = bookNames!![livros!![x]!!.toInt()].toString() + " " + chapters!![x].toString() + ":" + verses!![x]
                }
            }

            // With 1000 marks, the first 900 texts come from query and the last 100 from
            // queryOther, joined by concatArrays.
            results = if (len > 900) {
                val diff = len - 900
                concatArrays(queryVerseTexts(query, 900), queryVerseTexts(queryOther, diff))
            } else {
                queryVerseTexts(query, len)
            }

            Log.v("Bookmark2: ", query)
            for (x in 0 until len) {
                mRecyclerViewItems.add(
                    BookmarkItem(
                        locations[x],
                        results!![x],
                        namesMarkers[x],
                        livros!![x]!!.toInt(),
                        chapters!![x],
                        verses!![x],
                        colors[x],
                        colorsName[x]
                    )
                )
            }
        }
    }

    /**
     * Returns an array of exactly size entries, filled in database row order. Entries stay null
     * where no row was read or where an exception stopped the read, because every failure here is
     * caught and ignored.
     */
    fun queryVerseTexts(pquery: String, size: Int?): Array<String?> {
        val texts = arrayOfNulls<String>(size!!)
        // A new helper is created on each call. Errors from createDataBase and openDataBase are
        // ignored, so a failed setup only shows up as empty results.
        dbHelper = BibleDatabaseHelper(this)
        try {
            dbHelper!!.createDataBase()
        } catch (e: IOException) {
        }
        try {
            dbHelper!!.openDataBase()
        } catch (e: SQLException) {
        }
        try {
            val db = dbHelper!!.getWritableDatabase()
            val returnColumns = arrayOf("texto")
            Log.v("Bookmark2: ", pquery)
            // The caller's OR clauses are passed as the whole selection, with the ORDER BY
            // appended to that string and no selection arguments.
            cursor = db.query("bible", returnColumns, "$pquery ORDER by livro,capitulo,versiculo", null, null, null, null)
            val cursorSize = if (cursor != null) cursor!!.getCount() else 0
            if (cursorSize > 0) {
                var count = 0
                // Rows are visited by absolute position. count is incremented before use, so row n
                // is stored at texts[n - 1].
                do {
                    cursor?.moveToPosition(count++)
                    var returnText: String? = cursor?.getString(0)
                    // Cleanup: each U+FFFD replacement character becomes "à" and "{~}" markers are
                    // removed. The regex uses lookbehind and lookahead, so it deletes only the
                    // text between <n> and </n> and keeps the tags; for example "a<n>1</n>b"
                    // becomes "a<n></n>b".
                    returnText = returnText?.replace("\uFFFD", "à")
                    returnText = returnText?.replace("{~}", "")
                    returnText = returnText?.let { Regex("(?<=<n>).*?(?=</n>)").replace(it, "") }

                    texts[count - 1] = returnText
                } while (count < cursorSize)
            }
            cursor?.close()
        } catch (mSQLException: Exception) {

        }

        return texts
    }
}

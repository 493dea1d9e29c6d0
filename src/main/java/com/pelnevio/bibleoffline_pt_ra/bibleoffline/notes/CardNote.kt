/*
 * Shows the user's saved notes as a searchable card list, with an optional banner ad. onCreate
 * reads every SharedPreferences key containing "anotacoes_" and turns each into book, chapter and
 * verse numbers in reading order. It fetches each note's text and hands the parallel arrays to
 * buildCardNotes, which builds the cardNotes list given to CardNotesAdapter. The search view
 * narrows that list through filterCardNotes, and collapsing the search restores it. When no notes
 * exist, one placeholder card built from the stored reading position is shown and isEmpty is set;
 * erasing all notes deletes the keys and recreates the activity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes

import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.android.resources.CardNoteInfo
import com.pelnevio.bibleoffline_pt_ra.android.resources.CardNotesAdapter
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

class CardNote : AppCompatActivity(), SearchView.OnQueryTextListener {
    private var preferences: SharedPreferences? = null
    /**
     * Editor taken from preferences in onCreate and reused by the erase dialog.
     */
    private var preferencesEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var container: ViewGroup? = null
    private var bookNames: Array<String?>? = null
    private var bookTitles: Array<String>? = null
    private var titles: Array<String?>? = null
    /**
     * Note keys, first zero-padded for sorting and then rewritten in place to the unpadded form
     * used to read each note's text.
     */
    private var noteKeys: MutableList<String>? = null
    private var chapters: Array<Int?>? = null
    private var verses: Array<Int?>? = null
    private var version: String? = null
    /**
     * True when the list holds only the placeholder card; buildCardNotes then leaves its reference
     * text blank, and the flag is also passed to the adapter.
     */
    private var isEmpty: Boolean = false
    /**
     * Theme mode from the "modo" preference; 0 keeps the default theme, and the value also decides
     * whether menu icons are tinted.
     */
    private var mode: Int = 0
    private var adapter: CardNotesAdapter? = null
    /**
     * Full unfiltered card list; filtering always searches this list and collapsing the search
     * restores it, so it must not be replaced by filtered results.
     */
    private var cardNotes: MutableList<CardNoteInfo>? = null

    private var adView: AdView? = null

    private val prefsName: String = "Options"
    private val fragmentTag: String = "NOTES_FRAGMENT"


    /**
     * Returning false leaves submit to the SearchView's default handling, since filtering already
     * happens on each text change.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    override fun onQueryTextChange(newText: String): Boolean {
        // Filters from the full list on every keystroke, so deleting characters widens the results
        // again; an empty query matches every card because any string contains the empty string.
        adapter!!.updateList(filterCardNotes(cardNotes!!, newText))
        return true
    }


    /**
     * Builds one CardNoteInfo per entry of bookNotes, reading the parallel bookNames, chapters and
     * verses arrays at the same index. For book index 0, chapter 3 and verse 16, nota becomes the
     * title at bookTitles[0] followed by " 3:16". Any exception, such as a null slot left when a
     * note key could not be parsed, ends the loop, and the cards built before it are still
     * returned.
     */
    private fun buildCardNotes(bookNotes: Array<String?>): MutableList<CardNoteInfo> {
        cardNotes = ArrayList()
        var i = 0
        try {
            while (i < bookNotes.size) {
                val card = CardNoteInfo()
                card.title = bookNotes[i]
                if (!isEmpty) {
                    card.nota =
                        bookTitles!![bookNames!![i]!!.toInt()] + " " + chapters!![i] + ":" + verses!![i]
                } else {
                    card.nota = ""
                }
                card.book = bookNames!![i]!!.toInt()
                card.chapter = chapters!![i]
                card.verse = verses!![i]

                cardNotes!!.add(card)

                ++i
            }
        } catch (e: Exception) {
        }
        return cardNotes!!
    }

    /**
     * Keeps cards whose reference text or note text contains the query, ignoring case by
     * lowercasing both sides; the input list is left unchanged and a new list is returned.
     */
    private fun filterCardNotes(
        cards: List<CardNoteInfo>,
        query: String
    ): List<CardNoteInfo> {
        val lowerCaseQuery = query.lowercase()

        val filteredCards: MutableList<CardNoteInfo> = ArrayList()

        for (card in cards) {
            val text1 = card.getNota().lowercase()
            val text2 = card.getTitle().lowercase()

            if (text1.contains(lowerCaseQuery) || text2.contains(lowerCaseQuery)) {
                filteredCards.add(card)
            }
        }

        return filteredCards
    }

    /**
     * Gets the ad size used for Google AdMob ads.
     */
    private val adSize: AdSize
        get() {
            // Determine the screen width (less decorations) to use for the ad width.
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)

            val density = outMetrics.density

            var adWidthPixels = findViewById<FrameLayout>(R.id.adViewContainer).width.toFloat()
            // If the ad hasn't been laid out, default to the full screen width.
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }

            // Converts pixels to dp as the adaptive banner call expects; a 1080 px container at
            // density 2.75 gives 392 dp.
            val adWidth = (adWidthPixels / density).toInt()

            // Get Adaptive ad size and return for setting on the ad view.
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    /**
     * Needs the container laid out first so adSize can read its real width; it is called only from
     * the layout listener set up in onCreate.
     */
    private fun loadAd() {
        adView!!.setAdUnitId(getString(R.string.banner_vazios))
        adView?.setAdSize(adSize)
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        backupManager = BackupManager(this)

        preferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        version = preferences?.getString("versaob", getString(R.string.versaob))
        bookTitles = ResourceUtils.langlivros(version, this)

        mode = preferences?.getInt("modo", 0) ?: 0
        adsRemoved = preferences?.getBoolean("compra_noads", false) ?: false
        preferencesEditor = preferences?.edit()

        // The theme is set before setContentView so the inflated layout picks it up.
        if (mode >= 1) setTheme(
            ResourceUtils.themeForMode(mode, true)
        )

        setContentView(R.layout.cardnotesfragment)


        // Counts every key containing the marker, well-formed or not; the arrays below are sized
        // by this count even if some keys later fail to parse.
        val numberOfNotes = preferences!!.all.keys.count { it.contains("anotacoes_") }


        // With no notes, a single placeholder entry uses the last stored book, chapter and verse,
        // with a fixed result string as its title.
        if (numberOfNotes == 0) {
            titles = arrayOfNulls(1)
            bookNames = arrayOfNulls(1)
            chapters = arrayOfNulls(1)
            verses = arrayOfNulls(1)
            bookNames!![0] = ResourceUtils.getBookIndex(
                preferences?.getString("livro", "01O")
            ).toString()
            chapters!![0] = preferences?.getInt("cap", 1) ?: 1
            verses!![0] = preferences?.getInt("ver", 1) ?: 1
            titles!![0] = getString(R.string.resultado2)
            isEmpty = true
        } else {
            isEmpty = false
            noteKeys = ArrayList()
            // Zero-pad book, chapter and verse so the keys sort in reading order.
            for (k in preferences!!.all.keys) if (k.contains("anotacoes_")) {
                try {
                    Log.v("Notas 0", "" + k)
                    // Splitting "anotacoes_1_3_16" gives parts 1, 3 and 16; a part reading "null"
                    // is treated as 1, and a key with fewer than four parts or a non-numeric part
                    // throws, is logged and is skipped.
                    val decom = k.split("_").toTypedArray()
                    Log.v("Notas 0", "" + decom.size)
                    if (decom[1] == "null") decom[1] = "1"
                    if (decom[2] == "null") decom[2] = "1"
                    if (decom[3] == "null") decom[3] = "1"
                    // For example "anotacoes_2_1_1" becomes "anotacoes_002_001_001", which sorts
                    // before "anotacoes_010_001_001", whereas unpadded "10" would sort before "2".
                    val b = String.format("%03d", decom[1].toInt())
                    val c = String.format("%03d", decom[2].toInt())
                    Log.v("Notas 100", "Nao deu pau")
                    val v = String.format("%03d", decom[3].toInt())
                    Log.v("Notas 101", "Deu pau")
                    val new_k = "anotacoes_" + b + "_" + c + "_" + v
                    noteKeys!!.add(new_k)
                } catch (e2: Exception) {
                    Log.v("Notas 0", "" + e2.toString())
                }
            }

            try {
                // Sorting the padded keys orders notes by book, then chapter, then verse.
                noteKeys!!.sort()
                titles = arrayOfNulls(numberOfNotes)
                bookNames = arrayOfNulls(numberOfNotes)
                chapters = arrayOfNulls(numberOfNotes)
                verses = arrayOfNulls(numberOfNotes)

                var i = 0
                while (i < noteKeys!!.size) {
                    Log.v("Notas 05", "" + noteKeys!![i] + " " + i)
                    val decom = noteKeys!![i].split("_").toTypedArray()
                    if (decom[1] == "null") decom[1] = "1"
                    if (decom[2] == "null") decom[2] = "1"
                    if (decom[3] == "null") decom[3] = "1"

                    // toInt strips the padding, so "001" becomes book "1", and the key is rebuilt
                    // in the unpadded form under which the note text is stored; keys that differed
                    // only by leading zeros end up reading the same note.
                    bookNames!![i] = decom[1].toInt().toString()
                    chapters!![i] = decom[2].toInt()
                    verses!![i] = decom[3].toInt()
                    noteKeys!![i] =
                        "anotacoes_" + bookNames!![i] + "_" + chapters!![i] + "_" + verses!![i]

                    // A missing key yields the text "error" as the title.
                    titles!![i] = preferences?.getString(noteKeys!![i], "error") ?: "error"

                    i += 1
                }
            } catch (e2: Exception) {
                Log.v("Notas 1", "" + e2.toString())
            }


        }



        val recyclerView: RecyclerView = findViewById(R.id.cardList)

        recyclerView.setHasFixedSize(true)
        val recyclerLayout = LinearLayoutManager(this)

        recyclerLayout.setOrientation(LinearLayoutManager.VERTICAL)
        recyclerView.setLayoutManager(recyclerLayout)


        // Falls back to a single placeholder title if the block above threw before titles was
        // allocated.
        if (titles == null) {
            isEmpty = true
            titles = arrayOfNulls(1)

            titles!![0] = getString(R.string.resultado2)
        }
        adapter = CardNotesAdapter(
            buildCardNotes(titles!!), this, container,
            isEmpty
        )

        recyclerView.setAdapter(adapter)

        setTitle(getString(R.string.anotacoes))

        //Ad Mob Code

        if (!adsRemoved) {
            adView = AdView(this)
            adView?.setAdListener(object : AdListener() {
                // The container background turns black only once an ad has actually loaded.
                override fun onAdLoaded() {
                    val mAdViewLayout = findViewById<FrameLayout>(R.id.adViewContainer)
                    mAdViewLayout.setBackgroundColor(Color.BLACK)
                }
            })

            val mAdViewLayout = findViewById<FrameLayout>(R.id.adViewContainer)
            mAdViewLayout.addView(adView)

            val vto = findViewById<FrameLayout>(R.id.adViewContainer).viewTreeObserver
            // The ad is requested at the first global layout of the container so adSize can use
            // its measured width; the adRequested flag keeps later layout passes from loading it
            // again.
            vto.addOnGlobalLayoutListener {
                if (!adRequested) {
                    adRequested = true
                    loadAd()
                }
            }

        }
    }


    /**
     * adsRemoved mirrors the "compra_noads" preference and, when true, skips all ad setup in
     * onCreate.
     */
    private var adsRemoved: Boolean = false
    private var adRequested: Boolean = false

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_notes, menu)

        // When lightTema is true for the mode, menu icons are tinted white; mutate keeps the tint
        // from reaching other users of the same drawable.
        val colored = ResourceUtils.lightTema(mode)

        if (colored) {
            val size = menu!!.size()
            var i = 0
            while (i < size) {
                val drawable = menu.getItem(i).getIcon()
                if (drawable != null) {
                    drawable.mutate()
                    drawable.setColorFilter(
                        ContextCompat.getColor(this, R.color.white),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
                ++i
            }
        }

        val searchItem = menu!!.findItem(R.id.action_search)

        val searchView = MenuItemCompat.getActionView(searchItem) as SearchView
        // The activity itself receives the query text changes.
        searchView.setOnQueryTextListener(this)

        MenuItemCompat.setOnActionExpandListener(
            searchItem,
            object : MenuItemCompat.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    // Closing the search restores the full list, undoing any filter.
                    adapter!!.updateList(cardNotes!!)
                    return true
                }
            }
        )

        return super.onCreateOptionsMenu(menu)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Destroy the AdView.
        adView?.destroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == R.id.erasenotes) {
            showEraseDialog()
            return true
        }
        if (id == android.R.id.home) {
            // The home button behaves like the back button.
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Called when leaving the activity
     */
    public override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    /**
     * Called when returning to the activity
     */
    public override fun onResume() {
        super.onResume()
        adView?.resume()
    }


    /**
     * Asks for confirmation, then removes every key containing the marker through one editor and
     * commits synchronously. It tells BackupManager the data changed so a backup is scheduled, and
     * recreates the activity so onCreate rebuilds the list from the remaining keys. The negative
     * button only dismisses the dialog.
     */
    private fun showEraseDialog() {

        AlertDialog.Builder(this)
            .setTitle(getString(R.string.deleteall))
            .setMessage(getString(R.string.deletenotes))
            .setPositiveButton(
                android.R.string.yes,
                DialogInterface.OnClickListener { dialog, which ->

                    for (k in preferences!!.all.keys) if (k.contains("anotacoes_")) {
                        preferencesEditor!!
                            .remove(k)
                    }
                    preferencesEditor!!.commit()
                    backupManager!!.dataChanged()
                    recreate()
                })
            .setNegativeButton(
                android.R.string.no,
                DialogInterface.OnClickListener { dialog, which ->

                })
            .show()


    }
}

/*
 * Shows the hymns of the hymnal whose code is stored under "hino" in the "Options" preferences: a
 * grid of numbers on page 0, or a list of titles on page 1. onCreate runs the setup in order: it
 * reads the preferences, derives the grid column count from the screen width, picks the hymn count
 * for the code, makes sure the database file exists through DatabaseHelper, then fills titles and
 * ids with loadHymns. onCreateView then builds the adapter for the page number found in the
 * arguments that newInstance set. Tapping an entry stores its 1-based number under "hinoid" and
 * starts HinarioMainActivity.
 */
package com.pelnevio.hinario.tabs

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookItem
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookListAdapter
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookModel
import com.pelnevio.bibleoffline_pt_ra.android.resources.ChapterAdapter
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R
import com.pelnevio.hinario.HinarioMainActivity
import com.pelnevio.hinario.database.DatabaseHelper
import java.io.IOException

/**
 * Fragment listing the hymns of the selected hymnal, either as a grid of numbers or as a list of titles.
 */
class HinarioTabFragment : Fragment() {

    /**
     * ids and titles are parallel arrays filled by loadHymns, where index i holds the i-th row in
     * id order. They stay null until a query succeeds.
     */
    private var ids: Array<String?>? = null
    private var titles: Array<String?>? = null
    private var bookAdapter: BookListAdapter? = null
    private var chapterAdapter: ChapterAdapter? = null
    private var items: ArrayList<BookModel>? = null
    private var hinoMax: Int = 1
    /**
     * Number of grid columns, derived from the display width in onCreate; only the number page
     * uses it.
     */
    private var columnCount: Int = 1

    private var cellCount: Int = 1
    private var prefs: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var mode: Int = 1
    /**
     * The hymnal code picks hinoMax and also names the table that loadHymns queries.
     */
    private var hymnalCode: String? = "cc"

    private var databaseHelper: DatabaseHelper? = null

    /**
     * The position is 0-based while the stored id is 1-based, so tapping the fifth row (position
     * 4) stores hinoid 5. commit writes synchronously, so the value is saved before the next
     * activity starts. dataChanged then asks the backup service to schedule a backup.
     */
    private fun onTitleItemClicked(view: View, position: Int) {
        // Store the selected hymn and open it
        editor?.putInt("hinoid", position + 1)
        editor?.commit()
        backupManager?.dataChanged()
        val intent = Intent(activity, HinarioMainActivity::class.java)
        startActivity(intent)
    }

    /**
     * Does the same for the number grid, storing position + 1 as hinoid, but sends no backup
     * notification.
     */
    private fun onNumberItemClicked(view: View, position: Int) {
        // Store the selected hymn and open it
        editor?.putInt("hinoid", position + 1)
        editor?.commit()
        val intent = Intent(activity, HinarioMainActivity::class.java)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            backupManager = BackupManager(activity)
            prefs = requireActivity().getSharedPreferences("Options", Context.MODE_PRIVATE)
            editor = prefs?.edit()
            hymnalCode = prefs?.getString("hino", "cc") ?: "cc"
            mode = prefs?.getInt("modo", 0) ?: 1

            val displayabsoluteWidth: Int
            var columnWidth = 80
            displayabsoluteWidth = requireActivity().windowManager.defaultDisplay.width
            // Definir largura

            if (displayabsoluteWidth >= 720) {
                columnWidth = 120
                if (displayabsoluteWidth >= 1024) {
                    columnWidth = 228
                }
            }
            columnCount = displayabsoluteWidth / columnWidth

            // Codes not listed keep hinoMax at 1. The value reaches ChapterAdapter as cellCount.
            if (hymnalCode == "hc") {
                hinoMax = 640
            }
            if (hymnalCode == "cc") {
                hinoMax = 581
            }
            if (hymnalCode == "nc") {
                hinoMax = 400
            }
            if (hymnalCode == "hcc") {
                hinoMax = 613
            }
            if (hymnalCode == "ccb") {
                hinoMax = 450
            }
            if (hymnalCode == "adv") {
                hinoMax = 610
            }

            // Tamanho da coluna
            cellCount = hinoMax
            databaseHelper = DatabaseHelper(requireActivity())

            try {
                // createDatabase copies the gzip-packed database out of the assets only when the
                // file cannot already be opened, so later launches reuse the existing file.
                databaseHelper!!.createDatabase()

            } catch (ioe: IOException) {

                // Error is not an Exception, so the outer catch does not take it and it propagates
                // out of onCreate.
                throw Error("Unable to create database")

            }

            try {

                databaseHelper!!.openDatabase()

            } catch (sqle: SQLException) {

                // A rethrown SQLException lands in the outer catch, which skips loadHymns.
                throw sqle

            }

            // Any failure in this block leaves titles null, and the title list in onCreateView then gets no
            // adapter.
            loadHymns()
        } catch (e: Exception) {
        }

    }


    fun loadHymns() {
        try {
            val db: SQLiteDatabase = databaseHelper!!.writableDatabase
            // Queries the table named by hymnalCode, sorted by id ascending. From each row only
            // titulo and id (columns 0 and 1) are read.
            val query: Cursor = db.query(hymnalCode, arrayOf("titulo", "id", "texto"), null, null, null, null, "id ASC")
            // Both arrays are sized from the row count, so an empty table gives zero-length arrays
            // and an empty title list.
            titles = arrayOfNulls(query.count)
            ids = arrayOfNulls(query.count)
            Log.v("Hinario - ", " " + query.count)
            if (query.count > 0) {
                for (i in 0..query.count - 1) {
                    query.moveToPosition(i)
                    // Replaces the Unicode replacement character with "à", and replaces a "c"
                    // followed by a combining cedilla with the single character "ç".
                    titles!![i] = query.getString(0).replace("\uFFFD", "à").replace("c\u0327", "ç")
                    ids!![i] = query.getString(1)

                }
            }
            query.close()
            // The helper is closed once the arrays are filled. Any exception in this method is
            // swallowed, so the arrays keep whatever they held when it stopped.
            databaseHelper!!.close()
        } catch (e: Exception) {
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                                savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_hinario_tab_main, container, false)
        try {


            // The page number comes from the arguments set in newInstance. If they are missing, it
            // falls back to page 0, the number grid.
            var position = arguments?.getInt(ARG_SECTION_NUMBER) ?: 0

            if (position == 1) {
                val l: RecyclerView = rootView.findViewById(R.id.myList)
                // Usar essa opção para permitir ao RecyclerView saber que seu tamanho não muda.
                // Isso pode permitir otimizações
                l.setHasFixedSize(true)
                l.setItemAnimator(DefaultItemAnimator())
                val manager = LinearLayoutManager(activity)
                manager.setOrientation(androidx.recyclerview.widget.LinearLayoutManager.VERTICAL)
                l.setLayoutManager(manager)
                items = ArrayList<BookModel>()

                // Each title row also gets its 1-based number and the theme's colorPrimaryDark
                // through BookItem, so row i shows number i + 1.
                for (i in titles!!.indices) {

                    val title = titles!![i]

                    val primaryDarkColor = ResourceUtils.getColorFromAttr(requireActivity(), me.zhanghai.android.materialprogressbar.R.attr.colorPrimaryDark)
                    val mCurrent = BookModel()
                    mCurrent.title = title
                    mCurrent.bookItem = BookItem((i + 1).toString(), primaryDarkColor)

                    items!!.add(mCurrent)

                }

                // Initialize out adapter
                bookAdapter = BookListAdapter(items) { view, position -> onTitleItemClicked(view, position) }

                // Connect the adapter with the RecyclerView.
                l.setAdapter(bookAdapter)
            }
            if (position == 0) {
                val l: RecyclerView = rootView.findViewById<RecyclerView>(R.id.myList)
                // Usar essa opção para permitir ao RecyclerView saber que seu tamanho não muda.
                // Isso pode permitir otimizações
                l.setHasFixedSize(true)
                l.setItemAnimator(DefaultItemAnimator())
                // columnCount comes from the screen width read in onCreate.
                l.setLayoutManager(GridLayoutManager(activity, columnCount))

                // Taps on grid cells go to onNumberItemClicked with the tapped position.
                chapterAdapter = ChapterAdapter(cellCount, mode, false, context,"") { view, position -> onNumberItemClicked(view, position) }

                l.setAdapter(chapterAdapter)

            }
        } catch (e: Exception) {
        }

        return rootView
    }

    override fun onDestroy() {
        if (databaseHelper != null)
            databaseHelper!!.close()

        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {

        super.onPause()
        // The helper is closed on every pause as well as in onDestroy. DatabaseHelper.close first
        // closes the database it opened itself, then the one held by SQLiteOpenHelper.
        if (databaseHelper != null)
            databaseHelper!!.close()
    }

    companion object {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private val ARG_SECTION_NUMBER = "section_number"
        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        fun newInstance(sectionNumber: Int): HinarioTabFragment {
            // The section number goes into a Bundle under ARG_SECTION_NUMBER, the key onCreateView reads
            // back.
            val fragment = HinarioTabFragment().apply {
                setArguments(Bundle().apply {
                    putInt(ARG_SECTION_NUMBER, sectionNumber)
                })
            }
            return fragment
        }
    }

}

/*
 * Shows the reading history kept in the "Options" preferences as a list, opens a tapped entry, and
 * lets the user erase the history with an undo. onCreate reads preferences, the theme and the book
 * names. loadHistory then parses the stored JSON array into parallel arrays indexed by list
 * position, and an ArrayAdapter shows the display strings. Tapping a row writes that row's book,
 * chapter and verse back to preferences and starts a main activity. Erasing keeps the previous
 * string in historyBackup so the Snackbar undo can write it back and rebuild the list.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.history

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.format.DateFormat
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.android.material.snackbar.Snackbar

import java.util.Calendar
import java.util.Locale

import org.json.JSONArray

class HistoryActivity : AppCompatActivity() {

    /**
     * Length of verses after the last load; every per-entry array is sized to it.
     */
    private var entryCount: Int = 0

    private var adsRemoved: Boolean? = null
    private var history: String? = null
    private var bibleVersion: String? = null
    /**
     * Holds the history string as it was just before an erase; restoreHistory writes it back when
     * undo is pressed.
     */
    var historyBackup: String? = null
        private set
    private lateinit var prefs: SharedPreferences // Obtain a reference to the SharedPreferences file for this app
    private lateinit var editor: SharedPreferences.Editor // To be able to make changes
    private lateinit var backupManager: BackupManager
    private lateinit var context: Context

    /**
     * Value of the "modo" preference: 1 or more selects a theme through ResourceUtils, and the
     * value also decides icon tinting in the menu.
     */
    private var themeMode = 0
    lateinit var bookAbbrevs: Array<String> // Book names for the selected Bible version

    /**
     * Parallel arrays filled by loadHistory, where index i of values, books, chapters and
     * verseNumbers all describe list row i, so openVerse can use the click position directly. Rows
     * shown empty keep a null book, chapter and verse.
     */
    lateinit var values: Array<String?>
    lateinit var books: Array<String?>
    lateinit var verses: Array<String>
    lateinit var chapters: Array<Int?>
    lateinit var verseNumbers: Array<Int?>

    lateinit var adapter: ArrayAdapter<String>
    lateinit var listView: ListView

    // Formats a timestamp given in seconds as a zero-padded dd-MM-yyyy date string
    private fun formatDate(input: Long): String {

        val cal = Calendar.getInstance(Locale.ENGLISH)
        // Calendar works in milliseconds, so seconds are multiplied by 1000; the date is computed
        // in the device's default time zone.
        cal.timeInMillis = input * 1000
        return DateFormat.format("dd-MM-yyyy", cal).toString()
    }

    // Loads the user's history into the arrays shown in the list
    private fun loadHistory() {

        try {
            var pieces:Array<String>? // Generic pieces
            var pieces1:Array<out String>? // Generic pieces
            var i:Int
            // With no stored value, the default is a JSON array of twenty identical four-field
            // entries.
            history = prefs.getString("history", "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]")
            // join(",") writes each element back with its JSON quotes, so the pieces still carry
            // quote marks that the loop strips. An empty array "[]" joins to "", and its single
            // empty piece is dropped, giving zero entries.
            pieces = JSONArray(history).join(",").split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray() // Breaks into an array of verse selections (format 0123@1@2@3456)
            verses = pieces
            entryCount = verses.size
            values = arrayOfNulls(entryCount)
            books = arrayOfNulls(entryCount)
            chapters = arrayOfNulls(entryCount)
            verseNumbers = arrayOfNulls(entryCount)
            i = 0
            if (entryCount > 0) while (i < entryCount) { // Iterates down the verses array...
                pieces1 = verses[i].replace("\"", "").split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // An entry such as "01O@3@16@<seconds>" becomes book "01O", chapter 3 and verse
                // 16, shown as "date - abbreviation 3.16". Entries with five or more fields, as
                // written by the erase action, become empty rows. An entry with fewer than four
                // fields throws on indexing and ends the load at that entry.
                if (pieces1.size < 5) {
                    books[i] = pieces1[0]
                    chapters[i] = Integer.parseInt(pieces1[1])
                    verseNumbers[i] = Integer.parseInt(pieces1[2])
                    // Needs bookAbbrevs loaded first. A book that ResourceUtils.getBookIndex cannot
                    // map throws here and ends the load.
                    values[i] = formatDate(java.lang.Long.parseLong(pieces1[3])) + " - " + bookAbbrevs[ResourceUtils.getBookIndex(books[i])] + " " + chapters[i] + "." + verseNumbers[i]
                } else {
                    values[i] = ""
                }
                i++
            }
        } catch (e: Exception) {
            // Exceptions are only logged, so the arrays keep the rows filled before the failure
            // and the later rows stay null.
            Log.v("History: C", e.toString())
        }

    }

    private fun openVerse(av: AdapterView<*>, v: View, arrayPosition: Int, id: Long) {
        // Any exception in this method is swallowed, so a failed open leaves the user on the
        // history screen.
        try {
            // A null chapter or verse leaves the previously stored "cap" or "ver" value unchanged.
            editor!!.putString("livro", books[arrayPosition])

            if (chapters[arrayPosition] != null) {
                editor!!.putInt("cap", chapters[arrayPosition]!!)
            }

            if (verseNumbers[arrayPosition] != null) {
                editor!!.putInt("ver", verseNumbers[arrayPosition]!!)
            }

            // commit writes synchronously, so the values are stored before the next activity
            // starts. dataChanged then asks Android backup to schedule a backup.
            editor!!.commit()
            backupManager!!.dataChanged()

            // A stored value of 1, which is also the default, selects the drawer variant of the
            // main activity; any other value opens YourAppMainActivity.
            val escolheumenu = prefs?.getInt("escolheumenu", 1) ?: 1

            var intent = Intent(this, YourAppMainActivity::class.java)

            if (escolheumenu == 1) {
                intent = Intent(this, YourAppMainActivityDrawer::class.java)
            }

            startActivity(intent)
        } catch (e: Exception) {
        }

    }

    /**
     * Undo action for the erase Snackbar. It attaches a fresh adapter over the new values array
     * because loadHistory replaces the arrays rather than filling the old ones.
     */
    private fun restoreHistory(buttonClicked: View) {
        try {
            editor!!.putString("history", historyBackup)
            editor!!.commit()

            loadHistory()
            adapter = ArrayAdapter(this, R.layout.list_history, values)
            val list = findViewById<ListView>(R.id.listView1)
            list.adapter = adapter
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        backupManager = BackupManager(this)

        prefs = this.getSharedPreferences("Options", Context.MODE_PRIVATE) // Obtain a reference to the SharedPreferences file for this app
        editor = prefs!!.edit() // To be able to make changes

        context = this

        // Appends this activity's simple class name to a counter-indexed list in preferences: with
        // tfragment_size at 2, it stores tfragment_2 and sets the size to 3.
        val tfragmentSize = prefs.getInt("tfragment_size", 0)
        editor.putString("tfragment_$tfragmentSize", HistoryActivity::class.java.simpleName)
        editor.putInt("tfragment_size", tfragmentSize + 1)
        editor!!.commit()

        adsRemoved = prefs!!.getBoolean("compra_noads", false)

        // loadHistory reads the same key again and overwrites this value.
        history = prefs!!.getString("history", "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]")

        bibleVersion = prefs!!.getString("versaob", getString(R.string.versaob))
        // Book abbreviations must be loaded before loadHistory, which indexes into them for each
        // entry.
        bookAbbrevs = ResourceUtils.langlivros(bibleVersion, context)
        themeMode = prefs?.getInt("modo", 0)!!

        // setTheme must run before setContentView for the theme to apply to the inflated layout;
        // mode 0 keeps the default theme.
        if (themeMode >= 1)
            setTheme(ResourceUtils.themeForMode(themeMode, true))

        setContentView(R.layout.history_new)

        this.title = getString(R.string.history)

        loadHistory()
        adapter = ArrayAdapter(this, R.layout.list_history, values)
        listView = findViewById<ListView>(R.id.listView1)
        listView.adapter = adapter
        // Lets typed text filter the rows through the ArrayAdapter's filter.
        listView.isTextFilterEnabled = true
        listView.onItemClickListener = AdapterView.OnItemClickListener { a, v, position, id -> openVerse(a, v, position, id) }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.history, menu)

        // When ResourceUtils.lightTema returns true for the current mode, every menu item that has
        // an icon is tinted white.
        val themeDark = ResourceUtils.lightTema(themeMode)

        if (themeDark) {
            val menuItemCount = menu?.size() ?: 0
            var menuItem: MenuItem?
            var menuItemIcon: Drawable?

            var i = 0
            while (i < menuItemCount) {
                menuItem = menu?.getItem(i)
                menuItemIcon = menuItem?.icon
                if (menuItemIcon != null) {
                    // mutate gives this icon its own state, so the color filter does not spread to
                    // other uses of the same drawable.
                    menuItemIcon!!.mutate()
                    menuItemIcon!!.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                }

                i += 1
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Stays true for handled items; other items return the superclass result.
        var answer = true

        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.erasehistory -> {
                // Backs up the string read by the last loadHistory, which is what undo writes
                // back.
                historyBackup = history
                // Replaces the history with twenty entries of five fields each; loadHistory turns
                // each one into an empty row, so the list shows blank lines.
                editor!!.putString("history", "[\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\"]")
                editor!!.commit()

                // The Snackbar anchors on the linear1 layout, and its undo action calls
                // restoreHistory while it is shown.
                Snackbar.make(findViewById<LinearLayout>(R.id.linear1), getString(R.string.erasehistorysnack), Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.undo)) { v -> restoreHistory(v) }
                        .show()

                // Reloads from the new string and binds a new adapter so the list reflects the
                // erased state.
                loadHistory()
                adapter = ArrayAdapter(this, R.layout.list_history, values)
                val list = findViewById<ListView>(R.id.listView1)
                list.adapter = adapter
                adapter.notifyDataSetChanged()

            }
            else -> answer = super.onOptionsItemSelected(item)
        }
        return answer
    }

    companion object {

        /**
         * Matches the preferences file name that onCreate passes as a literal to
         * getSharedPreferences.
         */
        private val prefsName = "Options"
        private val logTag = "MyActivity"
        private val fragmentTag = "HISTORY_FRAGMENT"
    }
}

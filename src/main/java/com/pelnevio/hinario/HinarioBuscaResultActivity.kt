/*
 * onCreate loads the search terms from the preferences and runs search, which fills hinoIds and
 * rows in step. It then binds rows to the list, so a tapped position maps back to its hymn id in
 * hinoIds. openHino stores that id in hinoid, tells the backup service that the preferences
 * changed, and opens the hymnal's main screen.
 */
package com.pelnevio.hinario

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.sqlite.SQLiteException
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.play.core.splitcompat.SplitCompat
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_ru_synodal_1876.hinario.R
import com.pelnevio.hinario.database.DatabaseHelper
import com.pelnevio.hinario.notes.NoteAdapter

/**
 * Hymnal search results: the hymns of the chosen hymnal ("hino") whose title or text holds the
 * query that HinarioBuscaActivity left in "textpesq" (with "realpesq" set). A tap opens the hymn.
 */
class HinarioBuscaResultActivity : AppCompatActivity() {

    private var prefs: SharedPreferences? = null
    private var backupManager: BackupManager? = null
    /**
     * Parallel to rows: index i in both lists belongs to the same hymn, which the tap handler
     * relies on.
     */
    private val hinoIds = ArrayList<Int>()
    private val rows = ArrayList<String>()

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
        SplitCompat.installActivity(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        val mode = prefs!!.getInt("modo", 0)
        if (mode >= 1) {
            setTheme(ResourceUtils.themeForMode(mode, true))
        }
        setContentView(R.layout.activity_hinario_busca_result)
        // Trimmed, so a query made only of spaces counts as blank.
        val query = prefs!!.getString("textpesq", "")!!.trim()
        // A blank query lists nothing rather than every hymn.
        if (prefs!!.getBoolean("realpesq", false) && query.isNotEmpty()) {
            search(prefs!!.getString("hino", "cc")!!, query)
        }
        // The title shows the query even when no search was run.
        title = query
        val list = findViewById<RecyclerView>(R.id.resultList)
        list.layoutManager = LinearLayoutManager(this)
        // rows is filled before the adapter is created, so the adapter has the complete list from
        // the start.
        list.adapter = NoteAdapter(rows, this) { _, position -> openHino(hinoIds[position]) }
    }

    private fun search(hinoCode: String, query: String) {
        val database = DatabaseHelper(this)
        database.createDatabase()
        try {
            // hinoCode is also the table name, as in HinarioMainActivity.
            database.writableDatabase.query(hinoCode, arrayOf("titulo", "id"), "titulo LIKE ? OR texto LIKE ?",
                arrayOf("%$query%", "%$query%"), null, null, "id ASC").use { c ->
                while (c.moveToNext()) {
                    // The projection puts the id at index 1 and the title at index 0. Each row
                    // therefore reads like "12. Title", in ascending id order.
                    hinoIds.add(c.getInt(1))
                    rows.add(c.getInt(1).toString() + ". " + c.getString(0))
                }
            }
        } catch (e: SQLiteException) {
            // A hymnal without a table has no hymns to find.
        }
        // Sits after the try, so the database is also closed when the table is missing.
        database.close()
    }

    private fun openHino(hinoId: Int) {
        // commit writes synchronously, so the chosen hymn id is stored before the main screen
        // starts.
        prefs!!.edit().putInt("hinoid", hinoId).commit()
        // Asks the backup service to schedule a backup, since the preferences just changed.
        backupManager!!.dataChanged()
        startActivity(Intent(this, HinarioMainActivity::class.java))
    }
}

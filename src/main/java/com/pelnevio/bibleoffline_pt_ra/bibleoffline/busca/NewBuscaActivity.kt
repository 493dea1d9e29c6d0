/*
 * Runs a substring search over the bible table each time the keyboard's action is pressed in the
 * search field, and lists the matches. Book names come from ResourceUtils.langlivros for the
 * stored version, and ResourceUtils.getBookIndex turns each row's book code into its name. The
 * found list and the list view's rows are filled in the same order, so a tapped list position maps
 * back to its book, chapter and verse.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.database.BibleDatabaseHelper
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * The Bible search: the verses of the version being read ("versaob") whose text holds the query, as
 * "Book chapter:verse text". A tap stores "livro", "cap" and "ver" as LivroActivity does and opens the reading screen.
 */
class NewBuscaActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_busca)
        val prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        val livros = ResourceUtils.langlivros(prefs.getString("versaob", getString(R.string.versaob)), this)
        val myDbHelper = BibleDatabaseHelper(this)
        // Runs before any query so the bundled database is copied into place first.
        myDbHelper.createDataBase()
        val list = findViewById<ListView>(R.id.buscaLista)
        val found = ArrayList<Triple<String, Int, Int>>()
        findViewById<EditText>(R.id.buscaTexto).setOnEditorActionListener { view, _, _ ->
            val query = view.text.toString().trim()
            // An empty query is not searched.
            if (query.isNotEmpty()) {
                found.clear()
                val rows = ArrayList<String>()
                // The query is bound as an argument and wrapped in % on both sides, so any verse
                // containing it matches; a % or _ typed by the user also acts as a LIKE wildcard.
                // use closes the cursor after the loop.
                myDbHelper.writableDatabase.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"),
                    "texto LIKE ?", arrayOf("%$query%"), null, null, null).use { c ->
                    while (c.moveToNext()) {
                        found.add(Triple(c.getString(0), c.getInt(1), c.getInt(2)))
                        rows.add(livros[ResourceUtils.getBookIndex(c.getString(0))] + " " + c.getInt(1) + ":" + c.getInt(2) + " " + c.getString(3))
                    }
                }
                list.emptyView = findViewById(R.id.buscaVazia)
                list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
            }
            true
        }
        list.setOnItemClickListener { _, _, position, _ ->
            val (livro, cap, ver) = found[position]
            // commit writes synchronously, so the reading screen started next already sees the new
            // book, chapter and verse.
            prefs.edit().putString("livro", livro).putInt("cap", cap).putInt("ver", ver).commit()
            // The default value 1 for "escolheumenu" opens the drawer version of the reading screen.
            startActivity(Intent(this, if (prefs.getInt("escolheumenu", 1) == 1) YourAppMainActivityDrawer::class.java else YourAppMainActivity::class.java))
        }
    }
}

/*
 * Lists the verses given in the extras, shows one swatch for each code in R.array.cores_custom,
 * and on save stores the chosen colour as a custom marker on every listed verse. onCreate reads
 * the extras and prefs, then draws the swatches. choose keeps the shared chosen index and the
 * swatch sizes in step. Save writes everything through one editor, commits, signals backup and
 * returns.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * Makes a custom colour marker and marks the verses it is given with it. Extras: livrod (book
 * code), capd (chapter), versiculoArray (the verse numbers) and textoArray (their texts). The
 * chosen colour's hex code joins the StringSet pref "coresCustom", its name goes under
 * "namemarker_<code>" and each verse gets "cores_<book index>_<chapter>_<verse>" = code: where the
 * reader and bookmark.CardBookmark read markers. The result carries the first verse as "veredit".
 */
class CoresNew : AppCompatActivity() {

    /**
     * Index into codes of the chosen swatch. It starts at 0 and choose preselects the first
     * swatch, so saving without a pick uses codes[0].
     */
    private var chosen = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        val modo = prefs.getInt("modo", 0)
        if (modo >= 1) setTheme(ResourceUtils.themeForMode(modo, true))
        setContentView(R.layout.cores_new)

        val book = intent.getStringExtra("livrod") ?: prefs.getString("livro", "01O")
        // Read through get, so capd may arrive as a number or as a string; either becomes text,
        // and a missing extra gives chapter "1".
        val chapter = intent.extras?.get("capd")?.toString() ?: "1"
        val verses = intent.getStringArrayExtra("versiculoArray") ?: arrayOf()
        val texts = intent.getStringArrayExtra("textoArray") ?: arrayOf()
        val bookName = ResourceUtils.langlivros(prefs.getString("versaob", getString(R.string.versaob)), this)[ResourceUtils.getBookIndex(book)]
        findViewById<TextView>(R.id.coresVersiculos).text =
            verses.indices.joinToString("\n") { "$bookName $chapter:${verses[it]} ${texts.getOrElse(it) { "" }}" }

        val codes = resources.getStringArray(R.array.cores_custom)
        val options = findViewById<LinearLayout>(R.id.coresOpcoes)
        for (i in codes.indices) {
            val swatch = View(this)
            swatch.setBackgroundColor(ResourceUtils.getBookmarkColor(codes[i], this))
            swatch.setOnClickListener { choose(options, i) }
            val size = (40 * resources.displayMetrics.density).toInt()
            options.addView(swatch, LinearLayout.LayoutParams(size, size).apply { setMargins(8, 8, 8, 8) })
        }
        choose(options, 0)

        findViewById<Button>(R.id.coresSalvar).setOnClickListener {
            val code = codes[chosen]
            val name = findViewById<EditText>(R.id.coresNome).text.toString().trim()
            val editor = prefs.edit()
            // A new set is written, so the set returned by getStringSet is never changed in place;
            // saving a code that is already there leaves the set as it was.
            editor.putStringSet("coresCustom", HashSet(prefs.getStringSet("coresCustom", HashSet())!!) + code)
            editor.putString("namemarker_$code", if (name.isEmpty()) code else name)
            for (verse in verses) {
                // One key per verse: with book index 5, chapter "3" and verse "16" the key is
                // "cores_5_3_16". A marker already on that verse is overwritten.
                editor.putString("cores_" + ResourceUtils.getBookIndex(book) + "_" + chapter + "_" + verse, code)
            }
            // commit writes synchronously, so the caller sees the new keys when it handles the
            // result.
            editor.commit()
            BackupManager(this).dataChanged()
            // A first verse "12" returns 12; an empty verse list or a non-numeric first verse
            // returns 1.
            setResult(RESULT_OK, Intent().putExtra("veredit", verses.firstOrNull()?.toIntOrNull() ?: 1))
            finish()
        }
    }

    /** Marks option [index] as chosen: it alone is drawn at full size. */
    private fun choose(options: LinearLayout, index: Int) {
        chosen = index
        for (i in 0 until options.childCount) {
            val scale = if (i == index) 1f else 0.7f
            options.getChildAt(i).scaleX = scale
            options.getChildAt(i).scaleY = scale
        }
    }
}

/*
 * Themes itself, builds the title from the stored version's book names, then runs one
 * parameterized query. It shows the verses one per line, each as the verse number, a space and its
 * text.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.database.BibleDatabaseHelper
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * The passage a lesson points at: extras bibleoffline.sal.LIVRO (book code), .CAP and .VER (a verse, or "first-last"),
 * read from the Bible database and titled "Book cap:ver".
 */
class TextoBiblicoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        val mode = prefs.getInt("modo", 0)
        if (mode >= 1) setTheme(ResourceUtils.themeForMode(mode, true))
        setContentView(R.layout.activity_sal_texto)
        val livro = intent.getStringExtra("bibleoffline.sal.LIVRO")
        // A missing chapter or verse defaults to 1.
        val cap = intent.getStringExtra("bibleoffline.sal.CAP") ?: "1"
        val ver = intent.getStringExtra("bibleoffline.sal.VER") ?: "1"
        val bookNames = ResourceUtils.langlivros(prefs.getString("versaob", getString(R.string.versaob)), this)
        // The book code is turned into an index into the name list for the stored version.
        title = String.format("%s %s:%s", bookNames[ResourceUtils.getBookIndex(livro)], cap, ver)
        val text = StringBuilder()
        val helper = BibleDatabaseHelper(this)
        helper.createDataBase()
        // The verse text gives both bounds. With no dash, substringBefore and substringAfter both
        // return the whole text, so "5" queries 5 to 5, while "3-7" queries 3 to 7.
        helper.readableDatabase.rawQuery(
            "SELECT versiculo, texto FROM bible WHERE livro = ? AND capitulo = ? AND versiculo BETWEEN ? AND ? ORDER BY versiculo",
            arrayOf(livro, cap, ver.substringBefore("-").trim(), ver.substringAfter("-").trim())
        ).use { cursor ->
            while (cursor.moveToNext()) text.append(cursor.getInt(0)).append(' ').append(cursor.getString(1)).append('\n')
        }
        helper.close()
        // trim drops the last newline; when no verse matches, the text is empty.
        findViewById<TextView>(R.id.salTexto).text = text.trim()
    }
}

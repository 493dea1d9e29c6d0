/*
 * Shows the verse being annotated above an edit field filled with its earlier note, and on save
 * writes or removes the note in the Options preferences. The book, chapter and verse from the
 * intent build both the header and the storage key.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * Writes a note on a verse. Extras: livrod (book code), capd (chapter), verd (verse), shareText
 * (the verse text), shareText1 (the selected verses, e.g. "2-7") and shareText3 (the note saved
 * before). Saving stores the note under "anotacoes_<book index>_<chapter>_<verse>", the key that
 * the reader and notes.CardNote read; an empty note removes it. The result carries the verse as
 * "veredit".
 */
class AnotacoesNew : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        val modo = prefs.getInt("modo", 0)
        if (modo >= 1) setTheme(ResourceUtils.themeForMode(modo, true))
        setContentView(R.layout.anotacoes_new)

        val book = intent.getStringExtra("livrod") ?: prefs.getString("livro", "01O")
        // capd is read through extras.get and toString, so either an Int or a String extra works.
        val chapter = intent.extras?.get("capd")?.toString() ?: "1"
        val verse = intent.getStringExtra("verd") ?: "1"
        val bookName = ResourceUtils.langlivros(prefs.getString("versaob", getString(R.string.versaob)), this)[ResourceUtils.getBookIndex(book)]
        findViewById<TextView>(R.id.anotacaoVersiculo).text =
            "$bookName $chapter:${intent.getStringExtra("shareText1") ?: verse}\n${intent.getStringExtra("shareText") ?: ""}"
        val note = findViewById<EditText>(R.id.anotacaoTexto)
        note.setText(intent.getStringExtra("shareText3") ?: "")

        findViewById<Button>(R.id.anotacaoSalvar).setOnClickListener {
            // Example: book index 42, chapter "3" and verse "16" give the key "anotacoes_42_3_16".
            val key = "anotacoes_" + ResourceUtils.getBookIndex(book) + "_" + chapter + "_" + verse
            val text = note.text.toString().trim()
            // commit stores synchronously, so the note is saved before the result is returned and
            // the screen closes.
            if (text.isEmpty()) prefs.edit().remove(key).commit() else prefs.edit().putString(key, text).commit()
            // Tells Android's backup service that app data changed, so it schedules a backup.
            BackupManager(this).dataChanged()
            // A verd that is not a whole number, such as "2-7", is sent back as 1.
            setResult(RESULT_OK, Intent().putExtra("veredit", verse.toIntOrNull() ?: 1))
            finish()
        }
    }
}

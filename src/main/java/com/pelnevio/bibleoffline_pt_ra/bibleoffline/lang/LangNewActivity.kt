/*
 * Builds a single-choice list of versions from pref_lang_new, leaves out paid versions that are
 * not bought, and checks the stored version. A tap saves the chosen code and closes the screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang

import android.content.Context
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * The Bible versions (R.array.pref_lang_new, "code;name;label"). The one the user picks becomes pref
 * "versaob" and the screen returns RESULT_OK (the reader and the plan screen wait for it, request 500).
 * A paid version is listed only once it is bought (prefs compra_apostolica, compra_msg, compra_niv).
 */
class LangNewActivity : AppCompatActivity() {

    /**
     * Maps a version code to the purchase flag that unlocks it; codes that are not in this map are
     * always listed.
     */
    private val purchaseKeys = mapOf("apostolica" to "compra_apostolica", "msgpt" to "compra_msg", "niv" to "compra_niv")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        val versions = resources.getStringArray(R.array.pref_lang_new).map { it.split(";") }
            .filter { purchaseKeys[it[0]]?.let { key -> prefs.getBoolean(key, false) } ?: true }
        val current = prefs.getString("versaob", getString(R.string.versaob))

        val list = ListView(this)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        // Each row shows the name part, it[1], so every line of the array must split into at least
        // two parts.
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, versions.map { it[1] })
        list.setItemChecked(versions.indexOfFirst { it[0] == current }, true)
        list.setOnItemClickListener { _, _, position, _ ->
            prefs.edit().putString("versaob", versions[position][0]).commit()
            setResult(RESULT_OK)
            finish()
        }
        setContentView(list)
    }
}

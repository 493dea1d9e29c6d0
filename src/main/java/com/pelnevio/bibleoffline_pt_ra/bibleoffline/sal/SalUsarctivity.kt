/*
 * Themes itself, then takes the title and the text from two string arrays at the same index.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/** The guide of the course menu row it was opened from (extra tipoID, 0 or 1): the row's title and description. */
class SalUsarctivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mode = getSharedPreferences("Options", Context.MODE_PRIVATE).getInt("modo", 0)
        // Set before setContentView so the theme applies; mode 0 keeps the manifest theme.
        if (mode >= 1) setTheme(ResourceUtils.themeForMode(mode, true))
        setContentView(R.layout.activity_sal_texto)
        // The index must fit both arrays; with no extra it is 0, the first row.
        val row = intent.getIntExtra("tipoID", 0)
        title = resources.getStringArray(R.array.sal_menu_titulos)[row]
        findViewById<TextView>(R.id.salTexto).text = resources.getStringArray(R.array.sal_menu_desctitulos)[row]
    }
}

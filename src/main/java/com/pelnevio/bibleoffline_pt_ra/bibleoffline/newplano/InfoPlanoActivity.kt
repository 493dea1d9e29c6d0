/*
 * Shows a built-in plan's title and description in a padded TextView. string_descricao is read at
 * the plan's position in string_cod, so the two arrays must line up.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/** About a built-in plan: its title (EXTRA_TITULO) and its description (string_descricao of EXTRA_PLANO). */
class InfoPlanoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO)
        val index = resources.getStringArray(R.array.string_cod).indexOf(intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO))
        val text = TextView(this)
        text.setPadding(48, 48, 48, 48)
        // A plan code that is not found in string_cod leaves the text empty.
        if (index >= 0) text.text = resources.getStringArray(R.array.string_descricao)[index]
        setContentView(text)
    }
}

/*
 * Shows one Apostolica character through the shared entry builder.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.showApostolicaEntry
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/** An Apostolica character (extra item, 1-based, of apo_personagens_sig). */
class PersonagensInsideActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The array's entries must follow the "title|book|chapter" form that showApostolicaEntry
        // splits.
        showApostolicaEntry(this, R.array.apo_personagens_sig)
    }
}

/*
 * Activity that hands all of its setup to showBookIntroduction.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.showBookIntroduction

/** The Apostolica introduction to a book (extra livro). */
class IntroCapituloAPOActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a livro extra, the screen stays empty.
        showBookIntroduction(this)
    }
}

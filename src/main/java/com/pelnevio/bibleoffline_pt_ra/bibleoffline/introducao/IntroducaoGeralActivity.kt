/*
 * Hands the whole screen to showBookIntroduction, which is called with this activity right after
 * super.onCreate; this class sets nothing itself.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.introducao

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.showBookIntroduction

/** The introduction to a book (extra livro). */
class IntroducaoGeralActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showBookIntroduction(this)
    }
}

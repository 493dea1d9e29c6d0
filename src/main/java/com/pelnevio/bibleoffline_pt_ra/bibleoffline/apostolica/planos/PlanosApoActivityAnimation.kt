/*
 * Sets the screen title from the EXTRA_TITULO extra; this code reads no other extra.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation

/** An Apostolica plan (extras EXTRA_PLANO, EXTRA_TITULO, EXTRA_IMAGE): a screen titled with the plan's name. */
class PlanosApoActivityAnimation : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the extra, the activity keeps its default title.
        intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO)?.let { title = it }
    }
}

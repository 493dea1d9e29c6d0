package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao

import androidx.appcompat.app.AppCompatActivity

/** The Apostolica prayers: a screen with its title (the manifest's label) and no content. */
class OracaoAPOActivity : AppCompatActivity()

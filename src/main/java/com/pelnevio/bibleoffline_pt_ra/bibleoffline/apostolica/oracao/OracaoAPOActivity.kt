package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao

import androidx.appcompat.app.AppCompatActivity

/** The Apostolica prayers. For now it only opens, under its title (the manifest's label). */
class OracaoAPOActivity : AppCompatActivity()

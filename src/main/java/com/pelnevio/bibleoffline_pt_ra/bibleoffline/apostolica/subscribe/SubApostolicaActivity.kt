package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe

import androidx.appcompat.app.AppCompatActivity

/** The Apostolica subscription screen. For now it only opens, under its title (the manifest's label). */
class SubApostolicaActivity : AppCompatActivity()

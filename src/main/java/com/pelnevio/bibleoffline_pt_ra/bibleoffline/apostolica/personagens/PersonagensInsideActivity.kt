package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens

import androidx.appcompat.app.AppCompatActivity

/** An Apostolica character (extra item, 1-based). For now it only opens, under its title (the manifest's label). */
class PersonagensInsideActivity : AppCompatActivity()

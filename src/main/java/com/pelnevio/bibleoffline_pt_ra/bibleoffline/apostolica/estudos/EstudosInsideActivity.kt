package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos

import androidx.appcompat.app.AppCompatActivity

/** An Apostolica study (extra item, 1-based). For now it only opens, under its title (the manifest's label). */
class EstudosInsideActivity : AppCompatActivity()

package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas

import androidx.appcompat.app.AppCompatActivity

/** An Apostolica offering (extra item, 1-based). For now it only opens, under its title (the manifest's label). */
class OfertasInsideActivity : AppCompatActivity()

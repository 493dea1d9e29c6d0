package com.pelnevio.bibleoffline_pt_ra.bibleoffline.plano

import androidx.appcompat.app.AppCompatActivity

/** The default reading plan. For now it only opens, under its title (the manifest's label). */
class PlanoDefault : AppCompatActivity()

package com.pelnevio.bibleoffline_pt_ra.bibleoffline.plano

import androidx.appcompat.app.AppCompatActivity

/** The default reading plan: a screen with its title (the manifest's label) and no content. */
class PlanoDefault : AppCompatActivity()

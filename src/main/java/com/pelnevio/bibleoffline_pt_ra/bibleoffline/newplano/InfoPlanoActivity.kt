package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import androidx.appcompat.app.AppCompatActivity

/** About a plan (extras EXTRA_PLANO, EXTRA_TITULO, EXTRA_IMAGE). For now it only opens, under its title (the manifest's label). */
class InfoPlanoActivity : AppCompatActivity()

package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos

import androidx.appcompat.app.AppCompatActivity

/** An Apostolica plan (extras EXTRA_PLANO, EXTRA_TITULO, EXTRA_IMAGE). For now it only opens, under its title (the manifest's label). */
class PlanosApoActivityAnimation : AppCompatActivity()

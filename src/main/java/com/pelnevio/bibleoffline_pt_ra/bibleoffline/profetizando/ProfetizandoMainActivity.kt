package com.pelnevio.bibleoffline_pt_ra.bibleoffline.profetizando

import androidx.appcompat.app.AppCompatActivity

/** The devotional series opened by a push (extra tipo). For now it only opens, under its title (the manifest's label). */
class ProfetizandoMainActivity : AppCompatActivity()

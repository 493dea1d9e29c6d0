package com.pelnevio.bibleoffline_pt_ra.bibleoffline.profetizando

import androidx.appcompat.app.AppCompatActivity

/** The devotional series opened by a push (extra tipo): a screen with its title (the manifest's label) and no content. */
class ProfetizandoMainActivity : AppCompatActivity()

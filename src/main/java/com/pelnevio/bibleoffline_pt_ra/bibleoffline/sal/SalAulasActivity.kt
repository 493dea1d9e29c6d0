package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import androidx.appcompat.app.AppCompatActivity

/** The lessons (extra tipo). For now it only opens, under its title (the manifest's label). */
class SalAulasActivity : AppCompatActivity()

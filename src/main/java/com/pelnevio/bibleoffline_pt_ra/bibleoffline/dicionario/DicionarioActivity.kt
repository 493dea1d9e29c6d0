package com.pelnevio.bibleoffline_pt_ra.bibleoffline.dicionario

import androidx.appcompat.app.AppCompatActivity

/** The Bible dictionary. For now it only opens, under its title (the manifest's label). */
class DicionarioActivity : AppCompatActivity()

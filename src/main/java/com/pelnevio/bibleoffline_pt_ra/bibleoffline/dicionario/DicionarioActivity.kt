package com.pelnevio.bibleoffline_pt_ra.bibleoffline.dicionario

import androidx.appcompat.app.AppCompatActivity

/** The Bible dictionary: a screen with its title (the manifest's label) and no content. */
class DicionarioActivity : AppCompatActivity()

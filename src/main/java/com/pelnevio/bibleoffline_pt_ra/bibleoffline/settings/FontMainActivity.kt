package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings

import androidx.appcompat.app.AppCompatActivity

/** The reading font settings. For now it only opens, under its title (the manifest's label). */
class FontMainActivity : AppCompatActivity()

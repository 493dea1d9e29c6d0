package com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional

import androidx.appcompat.app.AppCompatActivity

/** The devotionals. For now it only opens, under its title (the manifest's label). */
class DevocionaisActivity : AppCompatActivity()

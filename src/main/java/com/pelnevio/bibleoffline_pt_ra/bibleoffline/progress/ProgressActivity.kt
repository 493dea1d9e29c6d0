package com.pelnevio.bibleoffline_pt_ra.bibleoffline.progress

import androidx.appcompat.app.AppCompatActivity

/** The reading progress. For now it only opens, under its title (the manifest's label). */
class ProgressActivity : AppCompatActivity()

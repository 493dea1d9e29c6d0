package com.pelnevio.bibleoffline_pt_ra.bibleoffline.progress

import androidx.appcompat.app.AppCompatActivity

/** The reading progress: a screen with its title (the manifest's label) and no content. */
class ProgressActivity : AppCompatActivity()

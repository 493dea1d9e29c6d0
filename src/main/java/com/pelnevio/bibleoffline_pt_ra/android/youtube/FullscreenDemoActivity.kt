package com.pelnevio.bibleoffline_pt_ra.android.youtube

import androidx.appcompat.app.AppCompatActivity

/** Plays a YouTube video (extras EXTRALINK, EXTRATITLE). For now it only opens, under its title (the manifest's label). */
class FullscreenDemoActivity : AppCompatActivity()

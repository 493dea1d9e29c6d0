package com.pelnevio.bibleoffline_pt_ra.bibleoffline.talmidim

import androidx.appcompat.app.AppCompatActivity

/** The Talmidim series: a screen with its title (the manifest's label) and no content. */
class TalmidimActivityAnimation : AppCompatActivity()

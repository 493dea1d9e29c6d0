package com.pelnevio.bibleoffline_pt_ra.bibleoffline.talmidim

import androidx.appcompat.app.AppCompatActivity

/** The Talmidim series. For now it only opens, under its title (the manifest's label). */
class TalmidimActivityAnimation : AppCompatActivity()

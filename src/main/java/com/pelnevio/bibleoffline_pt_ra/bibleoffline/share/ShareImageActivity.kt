package com.pelnevio.bibleoffline_pt_ra.bibleoffline.share

import androidx.appcompat.app.AppCompatActivity

/** Shares a verse as an image (extras livrod, capd, verd, sver). For now it only opens, under its title (the manifest's label). */
class ShareImageActivity : AppCompatActivity()

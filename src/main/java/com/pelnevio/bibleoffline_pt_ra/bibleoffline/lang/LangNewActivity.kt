package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang

import androidx.appcompat.app.AppCompatActivity

/** The Bible versions and downloads (extras tabselect, versaodownload; request code 500). For now it only opens, under its title (the manifest's label). */
class LangNewActivity : AppCompatActivity()

package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang

import androidx.appcompat.app.AppCompatActivity

/** Picks the version shown beside the current one. For now it only opens, under its title (the manifest's label). */
class LangSplitDialogActivity : AppCompatActivity()

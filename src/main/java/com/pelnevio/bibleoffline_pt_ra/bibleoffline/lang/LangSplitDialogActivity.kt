package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang

import androidx.appcompat.app.AppCompatActivity

/** Picks the version shown beside the current one: a screen with its title (the manifest's label) and no content. */
class LangSplitDialogActivity : AppCompatActivity()

package com.pelnevio.bibleoffline_pt_ra.bibleoffline.game

import androidx.appcompat.app.AppCompatActivity

/** The Bible games. For now it only opens, under its title (the manifest's label). */
class GameMainActivity : AppCompatActivity()

package com.pelnevio.bibleoffline_pt_ra.bibleoffline.game

import androidx.appcompat.app.AppCompatActivity

/** The Bible games: a screen with its title (the manifest's label) and no content. */
class GameMainActivity : AppCompatActivity()

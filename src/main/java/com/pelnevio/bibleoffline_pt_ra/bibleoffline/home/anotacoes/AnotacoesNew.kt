package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes

import androidx.appcompat.app.AppCompatActivity

/** Writes a note on a verse (extras livrod, capd, verd, shareText, shareText1, shareText3). For now it only opens, under its title (the manifest's label). */
class AnotacoesNew : AppCompatActivity()

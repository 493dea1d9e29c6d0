package com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca

import androidx.appcompat.app.AppCompatActivity

/** The Bible search. For now it only opens, under its title (the manifest's label). */
class NewBuscaActivity : AppCompatActivity()

package com.pelnevio.bibleoffline_pt_ra.bibleoffline.introducao

import androidx.appcompat.app.AppCompatActivity

/** The introduction to a book (extra livro). For now it only opens, under its title (the manifest's label). */
class IntroducaoGeralActivity : AppCompatActivity()

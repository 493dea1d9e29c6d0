package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo

import androidx.appcompat.app.AppCompatActivity

/** The Apostolica introduction to a book (extra livro). For now it only opens, under its title (the manifest's label). */
class IntroCapituloAPOActivity : AppCompatActivity()

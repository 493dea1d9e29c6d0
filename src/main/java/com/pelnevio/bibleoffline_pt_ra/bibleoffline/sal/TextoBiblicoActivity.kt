package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import androidx.appcompat.app.AppCompatActivity

/** A lesson's Bible passage (extras bibleoffline.sal.LIVRO, .CAP, .VER). For now it only opens, under its title (the manifest's label). */
class TextoBiblicoActivity : AppCompatActivity()

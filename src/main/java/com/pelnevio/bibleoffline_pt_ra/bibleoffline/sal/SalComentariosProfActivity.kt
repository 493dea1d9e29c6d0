package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import androidx.appcompat.app.AppCompatActivity

/** The teacher's comments on an answer (extras aulaid, perguntaid). For now it only opens, under its title (the manifest's label). */
class SalComentariosProfActivity : AppCompatActivity()

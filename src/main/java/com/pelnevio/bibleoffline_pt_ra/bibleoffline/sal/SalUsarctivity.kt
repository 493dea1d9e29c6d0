package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import androidx.appcompat.app.AppCompatActivity

/** How to use the lessons (extra tipoID). For now it only opens, under its title (the manifest's label). */
class SalUsarctivity : AppCompatActivity()

package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores

import androidx.appcompat.app.AppCompatActivity

/** Colours the selected verses (extras radif, livrod, capd, versiculoArray, textoArray). For now it only opens, under its title (the manifest's label). */
class CoresNew : AppCompatActivity()

package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import androidx.appcompat.app.AppCompatActivity

/** A plan day's devotional text (plan extras of ReflexaoTextoActivityAnimation). For now it only opens, under its title (the manifest's label). */
class DevPlanoTextoActivity : AppCompatActivity()

package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas

import androidx.appcompat.app.AppCompatActivity

/** A plan day's video (plan extras of ReflexaoTextoActivityAnimation). For now it only opens, under its title (the manifest's label). */
class VideoPlanoActivity : AppCompatActivity()

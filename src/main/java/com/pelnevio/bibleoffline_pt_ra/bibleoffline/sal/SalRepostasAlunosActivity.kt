package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import androidx.appcompat.app.AppCompatActivity

/** A student's answers to a lesson (extras userkey, aulakey). For now it only opens, under its title (the manifest's label). */
class SalRepostasAlunosActivity : AppCompatActivity()

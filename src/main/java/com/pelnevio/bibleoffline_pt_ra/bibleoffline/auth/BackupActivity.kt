package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth

import androidx.appcompat.app.AppCompatActivity

/** The backup of the signed-in user's data. For now it only opens, under its title (the manifest's label). */
class BackupActivity : AppCompatActivity()

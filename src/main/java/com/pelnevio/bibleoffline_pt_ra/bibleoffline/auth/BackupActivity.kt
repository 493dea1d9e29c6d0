package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth

import androidx.appcompat.app.AppCompatActivity

/** The backup of the signed-in user's data: a screen with its title (the manifest's label) and no content. */
class BackupActivity : AppCompatActivity()

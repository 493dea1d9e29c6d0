package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth

import androidx.appcompat.app.AppCompatActivity

/** The signed-in user's account: a screen with its title (the manifest's label) and no content. */
class LoginProfileActivity : AppCompatActivity()

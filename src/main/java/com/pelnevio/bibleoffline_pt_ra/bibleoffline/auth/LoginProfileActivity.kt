package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth

import androidx.appcompat.app.AppCompatActivity

/** The signed-in user's account. For now it only opens, under its title (the manifest's label). */
class LoginProfileActivity : AppCompatActivity()

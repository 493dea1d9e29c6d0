package com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox

import androidx.appcompat.app.AppCompatActivity

/** The message inbox. For now it only opens, under its title (the manifest's label). */
class InboxMainActivity : AppCompatActivity()

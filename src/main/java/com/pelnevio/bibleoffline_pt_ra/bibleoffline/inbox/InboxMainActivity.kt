package com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox

import androidx.appcompat.app.AppCompatActivity

/** The message inbox: a screen with its title (the manifest's label) and no content. */
class InboxMainActivity : AppCompatActivity()

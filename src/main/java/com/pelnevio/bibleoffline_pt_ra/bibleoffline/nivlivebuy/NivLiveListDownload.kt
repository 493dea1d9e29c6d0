package com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy

import androidx.appcompat.app.AppCompatActivity

/** The downloads of a bought version: a screen with its title (the manifest's label) and no content. */
class NivLiveListDownload : AppCompatActivity()

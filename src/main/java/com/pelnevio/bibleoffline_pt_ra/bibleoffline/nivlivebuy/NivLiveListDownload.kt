package com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy

import androidx.appcompat.app.AppCompatActivity

/** The downloads of a bought version. For now it only opens, under its title (the manifest's label). */
class NivLiveListDownload : AppCompatActivity()

package com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/** Home screen with the side drawer menu. */
class YourAppMainActivityDrawer : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.app_name)
    }
}

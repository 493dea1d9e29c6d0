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

    /** The title shown in the toolbar (the hosted screens set theirs). */
    fun setToolbarTitle(title: String) {
        setTitle(title)
    }

    /** Rebuilds the options menu (the hosted screen's own menu). */
    fun refreshOptionsMenu() {
        invalidateOptionsMenu()
    }
}
